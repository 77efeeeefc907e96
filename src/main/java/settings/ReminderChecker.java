package settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the periodic widget update service is switched on.
 */
public class ReminderChecker {

    private final Context context;

    public ReminderChecker(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("other_widget_update_service_enabled", true);
    }
}
