package app.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StatusBarUtils {

    /**
     * Colours a translucent status bar by laying a view of its height and the colour over the top
     * of the window.
     */
    public static void setColor(Activity activity, int color) {
        Resources res = activity.getResources();
        int heightId = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = heightId > 0 ? res.getDimensionPixelSize(heightId) : 0;
        View bar = new View(activity);
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        bar.setBackgroundColor(color);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar);
    }
}
