/*
 * Base for the app's screens: onCreate inflates the subclass layout, binds the toolbar and
 * installs it as the action bar with the subclass title and the launcher icon as navigation icon,
 * then tints the navigation bar or status bar depending on a setting and API level. onDestroy
 * clears input-method references before the platform teardown.
 */
package bos.consoar.countdown.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;

import app.util.VersionUtils;
import app.util.StatusBarUtils;

import reflect.ReflectUtils;

import reminder.NavigationBarColorSetting;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The returned layout must contain a Toolbar with id toolbar, since setupToolbar uses it
     * directly.
     */
    protected abstract int getLayoutRes();

    private NavigationBarColorSetting navigationBarColorSetting;

    private Toolbar toolbar;

    /**
     * 此方法可修复InputMethodManager导致的内存泄漏问题
     */
    private void fixInputMethodLeak() {
        Object manager = getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each ReflectParam carries a value with its parameter type; the second call passes null
        // typed as View.
        ReflectUtils.invokeMethod(manager, "windowDismissed",
                new ReflectUtils.ReflectParam(getWindow().getDecorView().getWindowToken(), IBinder.class));
        ReflectUtils.invokeMethod(manager, "startGettingWindowFocus",
                new ReflectUtils.ReflectParam(null, View.class));
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTitleRes());
        }

        toolbar.setNavigationIcon(R.mipmap.ic_launcher);
    }

    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede bindToolbar, because findViewById searches this layout.
        setContentView(getLayoutRes());

        bindToolbar();

        // init toolbar
        setupToolbar();

        navigationBarColorSetting = new NavigationBarColorSetting(AppApplication.getInstance());
        // Needs both the user setting and Lollipop, where Window.setNavigationBarColor exists.
        if (navigationBarColorSetting.isEnabled() && VersionUtils.isLollipop()) {
            getWindow().setNavigationBarColor(
                    getResources().getColor(R.color.color_primary)
            );
        }

        //Android 4.4 有半透明效果（沉浸式)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Applies on API 19 only; later versions skip this branch.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );

            StatusBarUtils.setColor(this, getResources().getColor(R.color.color_primary));
        }
    }

    protected abstract int getTitleRes();

    @Override
    protected void onDestroy() {
        // 此代码可修复InputMethodManager导致的内存泄漏问题
        fixInputMethodLeak();

        super.onDestroy();
    }
}
