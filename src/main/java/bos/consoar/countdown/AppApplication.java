/*
 * Application subclass that, on creation, runs the AppComponent injection, publishes itself and
 * its application context through static getters, measures the default display and builds a
 * resource color lookup. Display sizes are stored as a short and a long side plus density values,
 * so they do not depend on orientation. It also holds a maximum thing id and a last position,
 * which any code reaching getInstance can read and change; they live only in memory.
 */
package bos.consoar.countdown;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import core.AppComponent;
import palette.ColorPalette;

import app.util.LogUtil;

public final class AppApplication extends Application {

    private static final String TAG = AppApplication.class.getSimpleName();
    /**
     * Stays null until onCreate runs, so getInstance and getAppContext return null before then.
     */
    private static AppApplication instance = null;
    private static Context appContext;
    private Map<Integer, Integer> colorMap;
    private float density;
    private int densityDpi;
    private int shortSide;
    private int longSide;

    /**
     * Starts at -1 until setMaxThingId is called; lastPosition starts at 0.
     */
    private int maxThingId = -1;
    private int lastPosition = 0;

    public static Context getAppContext() {
        return appContext;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * Maps each resolved colorIds color to the TARGET_COLORS color at the same index, so
     * TARGET_COLORS must be at least as long. If two sources resolve to the same color, the later
     * pair wins.
     */
    private void initColorMap() {
        colorMap = new HashMap<>();
        for (int i = 0; i < ColorPalette.colorIds.length; i++) {
            colorMap.put(getResources().getColor(ColorPalette.colorIds[i]),
                    getResources().getColor(ColorPalette.TARGET_COLORS[i]));
        }
    }

    private void initDisplayMetrics() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            shortSide = metrics.widthPixels;
            longSide = metrics.heightPixels;
            // Swap so shortSide is always the smaller edge: a 1920x1080 landscape report gives
            // shortSide 1080 and longSide 1920.
            if (metrics.widthPixels > metrics.heightPixels) {
                shortSide = metrics.heightPixels;
                longSide = metrics.widthPixels;
            }
        }
        {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            density = metrics.density;
            densityDpi = metrics.densityDpi;
        }
        LogUtil.log(TAG, "Display Width: " + shortSide);
        LogUtil.log(TAG, "Display Height: " + longSide);
        LogUtil.log(TAG, "Display Density: " + densityDpi);
    }

    public int getShortSide() {
        return shortSide;
    }

    public int getMaxThingId() {
        return maxThingId;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setMaxThingId(int maxThingId) {
        this.maxThingId = maxThingId;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection runs before instance and appContext are set, so anything it triggers can't yet
        // rely on the static getters.
        AppComponent.get().inject(this);
        instance = this;
        appContext = getApplicationContext();
        initDisplayMetrics();
        initColorMap();
    }

}
