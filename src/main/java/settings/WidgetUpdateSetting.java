/*
 * Reads the widget update service switch from the default shared preferences on each call.
 */
package settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the periodic widget update service is switched on.
 */
public class WidgetUpdateSetting {

    private final Context context;

    public WidgetUpdateSetting(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // The switch reads true while it has never been written, so the service counts as on by
        // default.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("other_widget_update_service_enabled", true);
    }
}
