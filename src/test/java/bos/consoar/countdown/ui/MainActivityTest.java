/*
 * Drives MainActivity on a tall screen under Robolectric and checks both what a user sees and what
 * ends up stored: card order and header, past and repeating things, the detail dialog, drag
 * reordering, count display modes, the menu and refresh broadcasts. add() writes Thing rows whose
 * extra settings go into the other column as Gson JSON, and stored() reads a row back and parses
 * that JSON. start() builds the activity and idles the main looper so loaded data is on screen.
 * page() and cards() read the card names, top to bottom, from the RecyclerView of the pager's
 * current page. Preferences are committed before start() so the activity reads them as it builds.
 */
package bos.consoar.countdown.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.data.CountdownDbHelper;
import app.data.ThingDao;
import app.ui.adapter.MainPagerAdapter;
import app.util.DateUtils;
import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.ui.activity.FestivalActivity;
import bos.consoar.countdown.ui.activity.NewThingActivity;
import bos.consoar.countdown.ui.activity.SettingsActivity;

/** The main screen as a user meets it; a tall screen, so every card is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86400000L;

    @Before
    public void freshDatabase() {
        // The helper is a static and outlives the test's own files.
        CountdownDbHelper.resetInstance();
    }

    /**
     * Writes a thing whose order equals its id and whose colour is fixed, so tests can assert on
     * both. time is absolute milliseconds, and repeat is stored as the repeat mode number.
     */
    private static void add(int id, String name, long time, boolean stick, boolean pastShow, int repeat) {
        Thing thing = new Thing();
        thing.setThingId(id);
        thing.setOrder(id);
        thing.setThingName(name);
        thing.setNextRemindTime(DateUtils.toRemindTime(time));
        ThingOtherProperty other = new ThingOtherProperty();
        other.setColor(0xFF2196F3);
        other.setStick(stick);
        other.setPastShow(pastShow);
        other.setRepeatMode(repeat);
        thing.setOther(new Gson().toJson(other));
        ThingDao.insert(thing);
    }

    /**
     * Gives milliseconds relative to now; negative values give past times, so in(-8 * DAY) is
     * eight days ago.
     */
    private static long in(long millis) {
        return System.currentTimeMillis() + millis;
    }

    private static Thing stored(int id) {
        Thing thing = ThingDao.findByThingId(String.valueOf(id));
        // Parses the other column into otherProperty so tests can read stick, repeat mode and
        // repeat length directly.
        thing.otherProperty = new Gson().fromJson(thing.getOther(), ThingOtherProperty.class);
        return thing;
    }

    private static MainActivity start(Intent intent) {
        // The intent is null for a plain launch. setup() takes the activity to resumed, and idling
        // runs whatever the start posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView page(MainActivity activity) {
        // The current pager item is a fragment whose root view is the RecyclerView. Idling first
        // lets a page that just changed finish its layout.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ShadowLooper.idleMainLooper();
        return (RecyclerView) ((MainPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The names on the shown page's cards, top to bottom, e.g. "a,b,". */
    private static String cards(MainActivity activity) {
        RecyclerView list = page(activity);
        StringBuilder names = new StringBuilder();
        // Only laid-out children are counted, which is why @Config uses a tall screen: every card
        // then gets a child.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(text(list.getChildAt(i), R.id.thing_name)).append(',');
        }
        return names.toString();
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given string, or returns
     * null. The tests use it to find a tab by its label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MaterialDialog openCard(MainActivity activity, int position) {
        // position is the child index on screen, which matches the list position only while the
        // list is not scrolled.
        page(activity).getChildAt(position).findViewById(R.id.content).performClick();
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickerOk(MainActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        // The picker is a framework DialogFragment found by its tag, after the idle above lets it
        // attach. Pressing positive without touching it confirms the preset value.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsStuckHeaderHidesPastThingsMovesRepeatsAndFiltersTabs() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("mainpage_show_past_things", false).commit();
        // Today at hour 12, with the current minutes and seconds kept, so it is less than a day
        // away whether it is past or still ahead.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        add(1, "far", in(10 * DAY), false, false, 0);
        add(2, "stuck", in(40 * DAY), true, false, 0);
        add(3, "shownPast", in(-8 * DAY), false, true, 0);
        add(4, "hiddenPast", in(-9 * DAY), false, false, 0);
        // Repeat mode 2, starting two weeks back. The test expects it to be moved forward to
        // today.
        add(5, "weekly", in(-14 * DAY), false, false, 2);
        add(6, "noon", noon.getTimeInMillis(), false, false, 0);
        MainActivity activity = start(null);

        View header = activity.findViewById(R.id.header);
        // The stuck thing takes the header even though it is the farthest away, shown with the
        // still-ahead label and 40 days.
        assertEquals("stuck", text(header, R.id.header_thing_name));
        assertEquals("还有", text(header, R.id.header_remind_type_label));
        assertEquals("40", text(header, R.id.header_count_time));
        // Cards are in date order with hiddenPast left out, and weekly, now moved to today, comes
        // first. stuck stays in the list as well.
        assertEquals("weekly,noon,shownPast,far,stuck,", cards(activity));
        // Child 2 is shownPast: labelled as past, 8 days, in the thing's own colour.
        View past = page(activity).getChildAt(2);
        assertEquals("已经", text(past, R.id.count_type_label));
        assertEquals("8", text(past, R.id.count_time));
        assertEquals(0xFF2196F3, ((TextView) past.findViewById(R.id.count_time)).getCurrentTextColor());
        // The weekly thing two weeks back is moved to today and stored so.
        assertEquals(DateUtils.toRemindTime(in(0)).substring(0, 10), stored(5).getNextRemindTime().substring(0, 10));

        // The week tab keeps only the two things that fall within this week.
        withText(activity.findViewById(R.id.materialTabHost), "本周").performClick();
        assertEquals("weekly,noon,", cards(activity));
    }

    @Test
    public void headerFallsBackToTheFirstThingCountedInHoursAndPastThingsShowByDefault() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        add(1, "future", in(10 * DAY), false, false, 0);
        add(2, "old", in(-9 * DAY), false, false, 0);
        add(3, "noon", noon.getTimeInMillis(), false, false, 0);
        MainActivity activity = start(null);

        // With no stuck thing and past things shown by default, old is listed between noon and
        // future.
        assertEquals("noon,old,future,", cards(activity));
        // The header falls back to the first card, and a thing less than a day away is counted
        // with an hours label.
        assertEquals("noon", text(activity, R.id.header_thing_name));
        assertTrue(text(activity, R.id.count_time_label).startsWith("Hour"));
    }

    /**
     * Reads only inside the header, because cards reuse ids such as count_time_label.
     */
    private static String text(MainActivity activity, int id) {
        return text(activity.findViewById(R.id.header), id);
    }

    @Test
    public void detailDialogSavesMovesTheStickAndDeletes() {
        add(1, "first", in(10 * DAY), true, false, 0);
        add(2, "lunar", in(20 * DAY), false, false, 2);
        // add() sets no calendar type, so thing 2 is switched to calendar type 1 after insert.
        Thing lunar = ThingDao.findByThingId("2");
        lunar.setCalendarType(1);
        ThingDao.update(lunar);
        // The first 16 characters hold the date and time to the minute, as in "2030-01-02 08:30".
        String date = lunar.getNextRemindTime().substring(0, 16);
        MainActivity activity = start(null);

        // Card 1 is lunar, listed after first, which is 10 days away.
        MaterialDialog dialog = openCard(activity, 1);
        View view = dialog.getCustomView();
        EditText name = view.findViewById(R.id.thing_detail_name_edittext);
        assertEquals("lunar", name.getText().toString());
        name.setText("renamed");
        ((CheckBox) view.findViewById(R.id.thing_detail_stick)).setChecked(true);
        // An empty custom repeat field means no repeat.
        view.findViewById(R.id.repeat_mode_custom).requestFocus();
        // OK on untouched pickers keeps the date, a lunar one too.
        view.findViewById(R.id.thing_detail_remindtime_ymd).performClick();
        pickerOk(activity, "Datepickerdialog");
        view.findViewById(R.id.thing_detail_remindtime_hm).performClick();
        pickerOk(activity, "Timepickerdialog");
        // Saving must rename the thing, keep its minute and calendar type, drop repeat because the
        // custom field is empty, and take the stick from thing 1 so only one thing is stuck.
        press(dialog, DialogAction.POSITIVE);

        Thing saved = stored(2);
        assertEquals("renamed", saved.getThingName());
        assertEquals(date, saved.getNextRemindTime().substring(0, 16));
        assertEquals(1, saved.getCalendarType());
        assertEquals(0, saved.otherProperty.getRepeatMode());
        assertTrue(saved.otherProperty.isStick());
        assertFalse(stored(1).otherProperty.isStick());
        assertEquals("renamed", text(activity, R.id.header_thing_name));

        // NEUTRAL on the first card's dialog asks to delete, and POSITIVE on the confirm dialog
        // deletes thing 1.
        press(openCard(activity, 0), DialogAction.NEUTRAL);
        press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        assertNull(ThingDao.findByThingId("1"));
        assertEquals("renamed,", cards(activity));
    }

    /**
     * Consumes the next started activity intent and returns its class name.
     */
    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void touch(RecyclerView list, int action, float y) {
        // Builds a single-pointer event at x 100 and the given y, with down time 0, and hands it
        // to the list as a touch.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void dragInOrderModeStoresTheNewOrder() {
        // Sort type 1 lists things by stored order, so a, b and c appear in id order despite their
        // dates.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mainpage_sort_type", "1").commit();
        add(1, "a", in(30 * DAY), false, false, 0);
        add(2, "b", in(10 * DAY), false, false, 0);
        add(3, "c", in(20 * DAY), false, false, 0);
        MainActivity activity = start(null);
        RecyclerView list = page(activity);
        // Card height sets the drag distance. y moves from half a card to 1.7 cards in tenth-card
        // steps, carrying a past b.
        int height = list.getChildAt(0).getHeight();

        // Press on a, hold for a long press, then move it a little over one card down.
        touch(list, MotionEvent.ACTION_DOWN, height / 2f);
        // Advancing the clock past the long-press timeout starts the drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (float y = height / 2f; y <= height * 1.7f; y += height / 10f) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, height * 1.7f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // a and b swap their order values, c keeps 3, and the list shows the new order.
        assertEquals(2, stored(1).getOrder());
        assertEquals(1, stored(2).getOrder());
        assertEquals(3, stored(3).getOrder());
        assertEquals("b,a,c,", cards(activity));
    }

    @Test
    public void dropAfterTheRowScrolledOffScreenRemovesTheFloatingImage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mainpage_sort_type", "1").commit();
        // Fifteen things are more than fit on screen, so the list can scroll the held card away.
        for (int id = 1; id <= 15; id++) {
            add(id, "t" + id, in(id * DAY), false, false, 0);
        }
        MainActivity activity = start(null);
        RecyclerView list = page(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The number of children of the content view before the drag; the floating image adds one
        // more.
        int shown = content.getChildCount();
        int height = list.getChildAt(0).getHeight();

        // Hold the first card and move it a little; the list then scrolls on under the held
        // finger, as the auto-scroll at an edge does, until the card is off the screen.
        touch(list, MotionEvent.ACTION_DOWN, height / 2f);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertEquals(shown + 1, content.getChildCount());
        touch(list, MotionEvent.ACTION_MOVE, height * 0.6f);
        // Scrolling ten card heights moves card 0 off screen, so it no longer has a view holder.
        list.scrollBy(0, height * 10);
        ShadowLooper.idleMainLooper();
        assertNull(list.findViewHolderForAdapterPosition(0));
        touch(list, MotionEvent.ACTION_UP, height * 0.6f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Dropping must remove the floating image even though its row no longer has a view holder.
        assertEquals(shown, content.getChildCount());
    }

    @Test
    public void customRepeatKeepsItsFractionAndTextThatIsNoNumberSavesNone() {
        // Repeat mode 1, given a repeat length of one and a half days: 86400000 * 3 / 2 =
        // 129600000 ms.
        add(1, "water", in(10 * DAY), false, false, 1);
        Thing water = stored(1);
        water.otherProperty.setRepeatTimeMillis(DAY * 3 / 2);
        water.setOther(new Gson().toJson(water.otherProperty));
        ThingDao.update(water);
        MainActivity activity = start(null);

        MaterialDialog dialog = openCard(activity, 0);
        EditText custom = dialog.getCustomView().findViewById(R.id.repeat_mode_custom);
        // The field shows the length in days: 129600000 / 86400000 = 1.5.
        assertEquals("1.5", custom.getText().toString());
        press(dialog, DialogAction.POSITIVE);
        // Saving without changes keeps the exact length.
        assertEquals(DAY * 3 / 2, stored(1).otherProperty.getRepeatTimeMillis());

        dialog = openCard(activity, 0);
        ((EditText) dialog.getCustomView().findViewById(R.id.repeat_mode_custom)).setText(".");
        press(dialog, DialogAction.POSITIVE);
        assertEquals(0, stored(1).otherProperty.getRepeatMode());
    }

    @Test
    public void countModeOneShowsTheCountThatModeTwoHid() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Count time type 2 hides the plain count in the header.
        preferences.edit().putString("mainpage_countdown_time_type", "2").commit();
        add(1, "far", in(40 * DAY), false, false, 0);
        MainActivity activity = start(null);
        View count = activity.findViewById(R.id.header_count_time);
        assertEquals(View.INVISIBLE, count.getVisibility());

        // What the settings screen sends after the count type changes.
        preferences.edit().putString("mainpage_count_num_type", "1").commit();
        // The refresh broadcast makes the activity apply the new preference: the plain count shows
        // and the ydh count is hidden.
        activity.sendBroadcast(new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.header_count_time_ydh).getVisibility());
    }

    @Test
    public void menuReachesAboutSettingsAndFestivals() {
        MainActivity activity = start(null);

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // About opens a dialog titled with the about string.
        assertEquals("关于", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_festival);
        ShadowLooper.idleMainLooper();
        ListView areas = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 2 of the area list must start FestivalActivity with the area extra "TW".
        areas.performItemClick(areas.getChildAt(2), 2, 2);
        Intent festival = shadowOf(activity).getNextStartedActivity();
        assertEquals(FestivalActivity.class.getName(), festival.getComponent().getClassName());
        assertEquals("TW", festival.getStringExtra("area"));
    }

    @Test
    public void thingIdMarksItsPositionRefreshReloadsAndFabOpensNewThing() {
        add(1, "a", in(10 * DAY), false, false, 0);
        add(2, "b", in(20 * DAY), false, false, 0);
        // The thing id extra makes thing 2's position, 1, the application's last position.
        MainActivity activity = start(new Intent().putExtra("bos.consoar.countdown.BUNDLE_THING_ID", 2));
        assertEquals(1, AppApplication.getInstance().getLastPosition());
        // Starting also requests a permission, with request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A thing added after start appears only after the refresh broadcast; being the nearest,
        // it leads both the list and the header.
        add(3, "c", in(5 * DAY), false, false, 0);
        activity.sendBroadcast(new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"));
        ShadowLooper.idleMainLooper();
        assertEquals("c,a,b,", cards(activity));
        assertEquals("c", text(activity, R.id.header_thing_name));

        // The floating button starts NewThingActivity.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(NewThingActivity.class.getName(), started(activity));
    }
}
