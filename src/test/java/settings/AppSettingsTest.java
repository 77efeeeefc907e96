/*
 * Checks that every AppSettings getter returns the same value before and after the settings
 * screen's XML defaults are written to shared preferences.
 */
package settings;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bos.consoar.countdown.R;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Joins every getter into one string so one comparison covers all.
     */
    private static String values(AppSettings settings) {
        return settings.getSortMode() + settings.getDisplayMode() + settings.getCountUnit()
                + settings.getCountMode() + settings.getFirstDayOfWeek() + settings.isShowPastThings()
                + settings.isDragEnabled() + settings.isAutoSwitchHours();
    }

    @Test
    public void defaultsMatchSettingsXml() {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        String before = values(settings);
        // What the settings screen stores on first opening must not change what the app shows.
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.settings, true);
        assertEquals(before, values(settings));
    }
}
