/*
 * Robolectric tests drive the new-thing form as a user would: they open it from the main screen's
 * button or with the widget flag, pick values through its dialog fragments, press save and read
 * the stored Thing back through ThingDao. Each test starts from a reset database helper, and
 * seeded rows set which id and order the form offers next. Helpers find dialogs by fragment tag,
 * press the positive button and idle the main looper so posted work has run before any assertion.
 * A recursive search finds views with no id, such as the snackbar or the toolbar's arrow.
 */
package bos.consoar.countdown.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.CountdownDbHelper;
import app.data.ThingDao;
import app.util.DateUtils;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.support.transition.RevealTransition;
import bos.consoar.countdown.ui.MainActivity;
import palette.ColorPalette;

/**
 * The zh qualifier makes the asserted texts, such as the default name and the date and time
 * formats, come from the Chinese resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class NewThingActivityTest {

    @Before
    public void freshDatabase() {
        // the shared helper outlives a test; open this test's own database file
        CountdownDbHelper.resetInstance();
    }

    /**
     * The main screen's button starts the form with a reveal location; the test fills every field,
     * then checks what save stores, shows and broadcasts.
     */
    @Test
    public void fabFormSavesPickedValuesWithTheNextId() {
        // a past thing hidden from the main screen still holds its id
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("mainpage_show_past_things", false).commit();
        // Thing 4 lies ten days in the past, so the hidden-past setting keeps it off the main
        // list, yet the form must offer id 5: the next id comes from stored rows, not from what
        // the list shows.
        seed(4, System.currentTimeMillis() - 10 * 86400000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        // getNextStartedActivity pops the intent MainActivity started, carrying the extras the
        // form reads.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next.getIntArrayExtra("reveal_start_location"));
        // not made visible: Robolectric's first layout would focus the name and clear it
        NewThingActivity activity = Robolectric.buildActivity(NewThingActivity.class, next).create().start().resume().get();
        // The reveal location in the intent brings RevealTransition; the widget-opened test
        // asserts the opposite.
        assertTrue(activity.getWindow().getEnterTransition() instanceof RevealTransition);

        TextView name = activity.findViewById(R.id.name_edittext);
        // The default name is the localised prefix plus the next id; focusing the field clears
        // that default, so typed text replaces it.
        assertEquals("事件5", name.getText().toString());
        name.requestFocus();
        assertEquals("", name.getText().toString());
        name.setText("旅行");
        // Next year keeps the picked date in the future whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // month0 is zero-based as DatePicker takes it, so 4 is May and the label shows 5月.
        pickDate(activity, year, 4, 20, false);
        assertEquals(year + "年5月20日", label(activity, R.id.remindtime_ymd_flatbutton));
        activity.findViewById(R.id.remindtime_hm_flatbutton).performClick();
        // The click shows the time dialog fragment; idling runs the fragment transaction so
        // findFragmentByTag finds it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = dialog(activity, "Timepickerdialog");
        TimePicker timePicker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        timePicker.setHour(9);
        timePicker.setMinute(5);
        ok(dialog);
        // Minutes show two digits: 5 becomes 05.
        assertEquals("9时05分", label(activity, R.id.remindtime_hm_flatbutton));
        // This repeat button is stored below as repeat mode 2.
        activity.findViewById(R.id.repeat_mode_one_week).performClick();
        activity.findViewById(R.id.color_pick).performClick();
        ShadowLooper.idleMainLooper();
        // Item 2 of the colour grid is stored as the resolved colour of ColorPalette.colorIds[2].
        find(dialog(activity, "colorpick").getWindow().getDecorView(), GridView.class).performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        ((CheckBox) activity.findViewById(R.id.thing_stick)).setChecked(true);
        activity.findViewById(R.id.save).performClick();
        // Idling runs what the save posted to the main looper before the row, snackbar and
        // broadcasts are checked.
        ShadowLooper.idleMainLooper();

        // The seeded id 4 plus one.
        Thing saved = ThingDao.findByThingId("5");
        ThingOtherProperty other = new Gson().fromJson(saved.getOther(), ThingOtherProperty.class);
        assertEquals("旅行", saved.getThingName());
        // The picked date and time with zero seconds and milliseconds, in the stored remind-time
        // format.
        assertEquals(year + "-05-20 09:05:00.000", saved.getNextRemindTime());
        assertEquals(5, saved.getOrder());
        // 0 goes with a solar pick; the lunar test expects 1.
        assertEquals(0, saved.getCalendarType());
        assertEquals(2, other.getRepeatMode());
        assertEquals(activity.getResources().getColor(ColorPalette.colorIds[2]), other.getColor());
        assertTrue(other.isStick());
        // The snackbar has no id, so it is found by type in the window's view tree.
        assertEquals(activity.getString(R.string.save_success), find(activity.getWindow().getDecorView(), Snackbar.class).getText().toString());
        List<String> actions = new ArrayList<>();
        // Robolectric records every broadcast the application sent; save must ask both the main
        // list and the widgets to refresh.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"));
        assertTrue(actions.contains("bos.consoar.countdown.WIDGET_REFRESHED"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opened from a widget, the form has no reveal, still numbers after the stored row, and a
     * focused but empty custom repeat field turns its label red and saves no repeat.
     */
    @Test
    public void fromWidgetIdFollowsStoredThingsAndEmptyCustomRepeatSavesNone() {
        // Thing 7 makes the next id and order 8.
        seed(7, System.currentTimeMillis());
        NewThingActivity activity = openFromWidget();
        assertFalse(activity.getWindow().getEnterTransition() instanceof RevealTransition);
        ((EditText) activity.findViewById(R.id.repeat_mode_custom)).requestFocus();
        assertEquals(activity.getResources().getColor(R.color.material_red),
                ((TextView) activity.findViewById(R.id.repeat_mode_custom_label)).getCurrentTextColor());
        activity.findViewById(R.id.save).performClick();

        Thing saved = ThingDao.findByThingId("8");
        assertEquals(8, saved.getOrder());
        // An empty custom field yields repeat mode 0 rather than failing the save.
        assertEquals(0, new Gson().fromJson(saved.getOther(), ThingOtherProperty.class).getRepeatMode());
    }

    @Test
    public void customRepeatThatIsNoNumberSavesNone() {
        NewThingActivity activity = openFromWidget();
        EditText custom = activity.findViewById(R.id.repeat_mode_custom);
        custom.requestFocus();
        // A lone dot parses as no number; the save must still succeed with repeat mode 0.
        custom.setText(".");
        activity.findViewById(R.id.save).performClick();

        // With no seeded rows the first id is 1.
        Thing saved = ThingDao.findByThingId("1");
        assertEquals(0, new Gson().fromJson(saved.getOther(), ThingOtherProperty.class).getRepeatMode());
    }

    @Test
    public void lunarPickSavesCalendarTypeOneOnItsSolarDay() {
        NewThingActivity activity = openFromWidget();
        // lunar 2030 fifth month, day 20 is 20 June 2030
        pickDate(activity, 2030, 4, 20, true);
        // With the lunar box ticked the picked fields are read as a lunar date, and the label
        // shows its solar day.
        assertEquals("2030年6月20日", label(activity, R.id.remindtime_ymd_flatbutton));
        activity.findViewById(R.id.save).performClick();

        Thing saved = ThingDao.findByThingId("1");
        assertEquals(1, saved.getCalendarType());
        // With no time picked the remind time is midnight of the solar day.
        assertEquals("2030-06-20 00:00:00.000", saved.getNextRemindTime());
    }

    @Test
    public void backArrowCloses() {
        NewThingActivity activity = openFromWidget();
        // The toolbar's navigation button has no id, so the first ImageButton under the toolbar is
        // clicked.
        find(activity.findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the form as a widget does, with WIDGET_OPEN_FLAG and no reveal location; setup() also
     * makes it visible.
     */
    private static NewThingActivity openFromWidget() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewThingActivity.class)
                .putExtra("WIDGET_OPEN_FLAG", true);
        return Robolectric.buildActivity(NewThingActivity.class, intent).setup().get();
    }

    /**
     * Stores a thing whose order equals its id and whose other properties are defaults, so a test
     * controls the id the form offers next.
     */
    private static void seed(int thingId, long remindMillis) {
        Thing thing = new Thing();
        thing.setThingId(thingId);
        thing.setThingName("旧事件");
        thing.setNextRemindTime(DateUtils.toRemindTime(remindMillis));
        thing.setOrder(thingId);
        thing.setOther(new Gson().toJson(new ThingOtherProperty()));
        ThingDao.insert(thing);
    }

    /**
     * Opens the date dialog, sets the picker, ticks or clears the dialog's first CheckBox, which
     * chooses lunar, and confirms.
     */
    private static void pickDate(NewThingActivity activity, int year, int month0, int day, boolean lunar) {
        activity.findViewById(R.id.remindtime_ymd_flatbutton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = dialog(activity, "Datepickerdialog");
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month0, day);
        find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(lunar);
        ok(dialog);
    }

    /**
     * Dialogs are framework fragments looked up by tag; before idling shows them, the lookup
     * returns null and getDialog throws.
     */
    private static AlertDialog dialog(NewThingActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result reach the form's labels before they are read.
        ShadowLooper.idleMainLooper();
    }

    private static String label(NewThingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search returning the first view of the type, the root included, or null; the
     * loop condition checks ViewGroup before each cast, so a leaf returns null at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
