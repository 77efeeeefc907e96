/*
 * Robolectric tests of the app's DashClock extension, driven through DashClockHost, which binds to
 * it and returns the last ExtensionData it published. Each test inserts Things through ThingDao,
 * with the stick flag kept in the JSON of the other field, then checks status, title, body and
 * click intent. The cases are nothing to show, a stuck thing taking priority, a large day count, a
 * thing chosen in the settings activity, and a chosen id that no longer exists. @Before resets the
 * database helper so each test starts empty.
 */
package bos.consoar.countdown.support.dashclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.data.CountdownDbHelper;
import app.data.ThingDao;
import app.util.DateUtils;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.ui.MainActivity;
import prefs.WidgetSettingStore;

@RunWith(RobolectricTestRunner.class)
public class DashClockExtensionTest {

    private static final long DAY = 86400000L;

    @Before
    public void freshDatabase() {
        // The helper is a static singleton that outlives each test's application.
        CountdownDbHelper.resetInstance();
    }

    /**
     * The stick flag is stored only inside the Gson JSON of the other field, so it is serialised
     * there before insert.
     */
    private static void thing(int thingId, String name, long time, boolean stick) {
        Thing thing = new Thing();
        thing.setThingId(thingId);
        thing.setThingName(name);
        thing.setNextRemindTime(DateUtils.toRemindTime(time));
        ThingOtherProperty property = new ThingOtherProperty();
        property.setStick(stick);
        thing.setOther(new Gson().toJson(property));
        ThingDao.insert(thing);
    }

    /**
     * Status and expanded title both carry the name; the click opens MainActivity with the thing
     * id as an int extra, and the −1 default makes a missing extra fail.
     */
    private static void assertShows(ExtensionData data, int thingId, String name, String body) {
        assertTrue(data.visible());
        assertEquals(name, data.status());
        assertEquals(name, data.expandedTitle());
        assertEquals(body, data.expandedBody());
        Intent click = data.clickIntent();
        assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
        assertEquals(thingId, click.getIntExtra("bos.consoar.countdown.BUNDLE_THING_ID", -1));
    }

    @Test
    public void publishesNothingWithoutThings() throws Exception {
        // A null from update means publishUpdate was never called.
        assertNull(new DashClockHost().update(DashClockExtension.UPDATE_REASON_INITIAL));
    }

    @Test
    public void publishesTheStuckThingElseTheFirst() throws Exception {
        long now = System.currentTimeMillis();
        thing(1, "past", now - 3 * DAY - 3600000L, false);
        thing(2, "stuck", now + 5 * DAY + 3600000L, true);
        DashClockHost host = new DashClockHost();
        // The stuck thing wins though the past one was inserted first; 5 days and 1 hour reads as
        // 5 days.
        assertShows(host.update(DashClockExtension.UPDATE_REASON_INITIAL), 2, "stuck", "还有 5 天");

        Thing stuck = ThingDao.findByThingId("2");
        // A default ThingOtherProperty clears the stick flag, and the same host is asked again
        // with a content-changed reason.
        stuck.setOther(new Gson().toJson(new ThingOtherProperty()));
        ThingDao.update(stuck);
        // With nothing stuck the first thing is shown; 3 days and 1 hour ago reads as 3 days.
        assertShows(host.update(DashClockExtension.UPDATE_REASON_CONTENT_CHANGED), 1, "past", "已经 3 天");
    }

    @Test
    public void capsOnlyFromTheSameCountAsTheOtherViews() throws Exception {
        thing(1, "far", System.currentTimeMillis() + 10500 * DAY + 3600000L, false);
        // The body shows the full 10500 days.
        assertShows(new DashClockHost().update(DashClockExtension.UPDATE_REASON_INITIAL), 1, "far", "还有 10500 天");
    }

    @Test
    public void publishesTheThingTappedInSettings() throws Exception {
        long now = System.currentTimeMillis();
        thing(1, "stuck", now + DAY + 3600000L, true);
        thing(2, "chosen", now + 9 * DAY + 3600000L, false);
        DashClockHost host = new DashClockHost();
        // Opening the component read from the meta-data also checks that it names a real activity.
        CountDownDashClockSettingsActivity settings = Robolectric.buildActivity(
                CountDownDashClockSettingsActivity.class, new Intent().setComponent(host.settingsActivity))
                .setup().visible().get();
        // Child 1 is the second card on screen; the assertions below prove it is the thing with id
        // 2.
        View second = ((RecyclerView) settings.findViewById(R.id.recyclerView)).getChildAt(1);
        second.findViewById(R.id.content).performClick();
        ShadowLooper.idleMainLooper();

        // Choosing a thing finishes the settings activity and stores its id as the string "2".
        assertTrue(settings.isFinishing());
        assertEquals("2", new WidgetSettingStore(RuntimeEnvironment.getApplication()).getThingId());
        // After a settings change the chosen thing is published even though the other one is
        // stuck.
        assertShows(host.update(DashClockExtension.UPDATE_REASON_SETTINGS_CHANGED), 2, "chosen", "还有 9 天");
    }

    @Test
    public void showsTheDeletedTextForADeletedChoice() throws Exception {
        thing(1, "left", System.currentTimeMillis() + DAY, true);
        new WidgetSettingStore(RuntimeEnvironment.getApplication()).saveThingId("7");
        // The saved id 7 matches no thing, so the deleted text shows instead of the stuck thing
        // that does exist.
        assertEquals("事件已删除", new DashClockHost().update(DashClockExtension.UPDATE_REASON_INITIAL).status());
    }
}
