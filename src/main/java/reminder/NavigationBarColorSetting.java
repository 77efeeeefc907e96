/*
 * Reads the navigation bar colour switch from the default shared preferences on each call.
 */
package reminder;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the navigation bar takes the primary colour.
 */
public class NavigationBarColorSetting {

    private final Context context;

    public NavigationBarColorSetting(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // Unlike the backup switch, this one reads true while it has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("other_navigation_bar_colored", true);
    }
}
