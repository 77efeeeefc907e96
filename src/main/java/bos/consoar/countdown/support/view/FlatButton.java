/*
 * Button with a flat background: a state list that is light gray when pressed and transparent
 * otherwise. On Lollipop and later this list is set aside in favor of the theme's
 * selectableItemBackground.
 */
package bos.consoar.countdown.support.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import compat.ViewUtil;

import app.util.VersionUtils;
import app.util.ThemeUtil;

public class FlatButton extends AppCompatButton {

    private int pressedColor = Color.parseColor("#ffd6d7d7");
    private int normalColor = Color.TRANSPARENT;

    public FlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setBackgroundCompat(Drawable drawable) {
        // From Lollipop on, the theme's selectableItemBackground replaces the given
        // drawable entirely.
        if (VersionUtils.isLollipop()) {
            Drawable drawableNew = ThemeUtil.getThemeDrawable(getContext(), android.R.attr.selectableItemBackground);
            setBackground(drawableNew);
        }
        else {
            // Before Lollipop the state list itself becomes the background.
            ViewUtil.setBackground(this, drawable);
        }

    }

    /**
     * Called from both constructors, so an override in a subclass runs before that subclass's own
     * fields are initialized.
     */
    protected void initBackground() {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
        // The empty state set matches every state, so it must come after the pressed entry;
        // StateListDrawable uses the first match.
        sld.addState(new int[] { }, new ColorDrawable(normalColor));

        setBackgroundCompat(sld);
    }
}
