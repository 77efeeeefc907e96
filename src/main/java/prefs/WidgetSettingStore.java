package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The thing the DashClock extension shows, chosen in its settings screen.
 */
public class WidgetSettingStore {

    private final SharedPreferences preferences;

    public WidgetSettingStore(Context context) {
        preferences = context.getSharedPreferences("dashclock_widget", Context.MODE_PRIVATE);
    }

    /**
     * Null while none has been chosen.
     */
    public String getThingId() {
        return preferences.getString("thing_id", null);
    }

    public void saveThingId(String thingId) {
        preferences.edit().putString("thing_id", thingId).apply();
    }
}
