package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings of res/xml/settings.xml, read from the default preferences. List values are
 * strings; each default here is the one settings.xml gives.
 */
public class AppSettings {

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * "0" by remind time, "1" by order.
     */
    public String getSortMode() {
        return preferences.getString("mainpage_sort_type", "0");
    }

    /**
     * "1" coloured text, "2" coloured block.
     */
    public String getDisplayMode() {
        return preferences.getString("mainpage_card_item_type", "1");
    }

    /**
     * "1" a day count, "2" the span spelled out in years, months and days.
     */
    public String getCountUnit() {
        return preferences.getString("mainpage_countdown_time_type", "1");
    }

    /**
     * "1" whole days of elapsed time, "2" days by calendar date.
     */
    public String getCountMode() {
        return preferences.getString("mainpage_count_num_type", "2");
    }

    /**
     * An index into firstdayofweek_entries: "0" Sunday to "6" Saturday.
     */
    public String getFirstDayOfWeek() {
        return preferences.getString("mainpage_firstdayofweek_type", "1");
    }

    public boolean isShowPastThings() {
        return preferences.getBoolean("mainpage_show_past_things", true);
    }

    public boolean isDragEnabled() {
        return preferences.getBoolean("mainpage_drag_enabled", true);
    }

    /**
     * Hours instead of days on the day itself.
     */
    public boolean isAutoSwitchHours() {
        return preferences.getBoolean("mainpage_auto_switch_hours", true);
    }
}
