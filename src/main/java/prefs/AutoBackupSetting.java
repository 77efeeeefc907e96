/*
 * Reads the auto backup switch from the default shared preferences on each call.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the daily auto backup is switched on.
 */
public class AutoBackupSetting {

    private final Context context;

    public AutoBackupSetting(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // The switch reads false until the user has turned it on.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("other_auto_backup_enabled", false);
    }
}
