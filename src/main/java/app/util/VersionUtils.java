package app.util;

import android.os.Build;

/**
 * Guards the window and notification calls that need API 21.
 */
public class VersionUtils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
