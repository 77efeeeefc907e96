/*
 * Drives the festival screens through Robolectric. The Festivals menu item opens a list dialog,
 * the tapped row picks an area, and the started intent is launched by hand as a FestivalActivity.
 * A page's cards are then laid out and read back as text. The first test checks that each area
 * lists its coming festivals in date order, and that the China area also has a solar term tab
 * whose dates match SolarTerms. The second test checks that tapping a festival asks before copying
 * it into the user's own things.
 */
package app.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.CountdownDbHelper;
import app.data.ThingDao;
import app.util.AssetThingLoader;
import app.util.DateUtils;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.support.util.calendar.SolarTerms;
import bos.consoar.countdown.ui.MainActivity;
import bos.consoar.countdown.ui.activity.FestivalActivity;
import lunar.LunarCalendarUtils;
import lunar.LunarDate;

@RunWith(RobolectricTestRunner.class)
public class FestivalTest {

    /**
     * Kept from the last open call so the second test can check that the main screen reloaded.
     */
    private MainActivity main;

    @Before
    public void freshDatabase() {
        CountdownDbHelper.resetInstance();
    }

    /** The menu's Festivals item, the area's row in its list, then the activity it starts. */
    private FestivalActivity open(int area) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_festival);
        // Idling the main looper lets the dialog opened by the menu item show before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        // The area index is the row position in the dialog's list.
        shadowOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(area);
        ShadowLooper.idleMainLooper();
        // Robolectric only records the started intent, so the festival activity is built from it
        // here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FestivalActivity festival = Robolectric.buildActivity(FestivalActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return festival;
    }

    private static FestivalFragment page(FestivalActivity festival, int index) {
        ViewPager pager = festival.findViewById(R.id.viewpager);
        // The pager is moved to the page and the looper idled before the page's fragment is
        // fetched.
        pager.setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        return (FestivalFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The page's cards, laid out tall enough to hold them all. */
    private static RecyclerView cards(FestivalFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // An exact height of 40000 pixels lets the RecyclerView lay out every card at once, so its
        // child count equals the number of rows and child i is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Each visible TextView adds its text and a '|', depth first. A tab host with two tabs
        // gives "节日|节气|", and text in hidden views is skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static Calendar today() {
        Calendar today = Calendar.getInstance();
        // Setting the date with a zero time leaves the milliseconds from now, which is why they
        // are cleared on the next line.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * Rows are at today or later, within 13 months (a lunar year may have 13), in date order;
     * each card shows its row's name.
     */
    private static void assertComing(FestivalFragment page, int rows) {
        RecyclerView list = cards(page);
        assertEquals(rows, list.getChildCount());
        Calendar limit = today();
        // The upper bound is 13 months ahead, because a lunar year with a leap month can put a
        // festival that far off.
        limit.add(Calendar.MONTH, 13);
        long last = today().getTimeInMillis();
        for (int i = 0; i < rows; i++) {
            Thing row = page.things.get(i);
            long time = DateUtils.parseDate(row.getNextRemindTime()).getTime();
            // The first row must be at or after today's midnight and each row at or after the one
            // before it. The row's name is the failure message.
            assertTrue(row.getThingName(), time >= last && time < limit.getTimeInMillis());
            last = time;
            // The card's first visible text must be the row's name.
            assertTrue(texts(list.getChildAt(i)).startsWith(row.getThingName() + "|"));
        }
    }

    private static Thing named(FestivalFragment page, String name) {
        for (Thing thing : page.things) {
            if (thing.getThingName().equals(name)) {
                return thing;
            }
        }
        // An AssertionError carrying the missing name fails the test.
        throw new AssertionError(name);
    }

    /** The first solar day from today on of the lunar month and day. */
    private static String comingLunar(int month, int day) {
        // The search starts a year back because lunar months 11 and 12 of one lunar year fall
        // early in the next solar year. The loop has no bound; it returns at the first converted
        // date that is not before today.
        for (int year = today().get(Calendar.YEAR) - 1; ; year++) {
            LunarDate lunar = new LunarDate();
            lunar.year = year;
            lunar.month = month;
            lunar.day = day;
            LunarDate solar = LunarCalendarUtils.lunarToSolar(lunar);
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(solar.year, solar.month - 1, solar.day);
            if (!date.before(today())) {
                return DateUtils.toRemindTime(date.getTimeInMillis());
            }
        }
    }

    @Test
    public void eachAreaShowsItsComingFestivalsAndCnTheSolarTerms() {
        // The files' lunar dates become that year's solar dates.
        List<Thing> cn = AssetThingLoader.loadCnThings(RuntimeEnvironment.getApplication());
        // The China festival file is loaded directly. Its tenth row is 中秋节, already converted from
        // the lunar date to a solar remind time.
        assertEquals("2025-10-06 00:00:00.000", cn.get(9).getNextRemindTime());
        assertEquals("中秋节", cn.get(9).getThingName());

        FestivalActivity festival = open(0);
        // The China area shows two tabs: festivals and solar terms.
        assertEquals("节日|节气|", texts(festival.findViewById(R.id.materialTabHost)));
        FestivalFragment festivals = page(festival, 0);
        assertComing(festivals, 11);
        Thing midAutumn = named(festivals, "中秋节");
        assertEquals(comingLunar(8, 15), midAutumn.getNextRemindTime());
        // A lunar row's card shows its lunar date.
        assertTrue(texts(cards(festivals).getChildAt(festivals.things.indexOf(midAutumn))).contains("八月十五|"));
        Thing national = named(festivals, "国庆节");
        // substring(4) drops the year, so this check holds for any year and only requires a fixed
        // October 1 at midnight.
        assertTrue(national.getNextRemindTime().substring(4).startsWith("-10-01 00:00"));

        FestivalFragment terms = page(festival, 1);
        assertComing(terms, 24);
        int year = today().get(Calendar.YEAR);
        for (Thing term : terms.things) {
            // solarTermType is the index passed to SolarTerms. A term already past this year is
            // expected at its date next year.
            int type = term.otherProperty.getSolarTermType();
            Calendar date = SolarTerms.getSolarTermCalendar(year, type);
            if (date.before(today())) {
                date = SolarTerms.getSolarTermCalendar(year + 1, type);
            }
            assertEquals(term.getThingName(), DateUtils.toRemindTime(date.getTimeInMillis()), term.getNextRemindTime());
        }

        // Areas 1 and 2 expect 10 and 8 rows.
        int[] rows = {10, 8};
        for (int area = 1; area <= 2; area++) {
            festival = open(area);
            // These areas have a single page, so the tab host is hidden.
            assertEquals(View.GONE, festival.findViewById(R.id.materialTabHost).getVisibility());
            FestivalFragment only = page(festival, 0);
            assertComing(only, rows[area - 1]);
            assertEquals(comingLunar(8, 15), named(only, "中秋节").getNextRemindTime());
        }
    }

    @Test
    public void aTappedFestivalIsTakenIntoOwnThingsAfterAsking() {
        // One own thing with id and order 5, due tomorrow, is stored so the copied festival's id
        // and order can be checked against it.
        Thing own = new Thing();
        own.setThingId(5);
        own.setOrder(5);
        own.setThingName("own");
        own.setNextRemindTime(DateUtils.toRemindTime(System.currentTimeMillis() + 86400000L));
        own.setOther(new Gson().toJson(new ThingOtherProperty()));
        ThingDao.insert(own);
        FestivalFragment page = page(open(2), 0);
        Thing festival = named(page, "中秋节");
        // The tap target is the card's content view, not the whole row.
        View card = cards(page).getChildAt(page.things.indexOf(festival)).findViewById(R.id.content);

        card.performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("中秋节", ask.getTitleView().getText().toString());
        // The negative button leaves the store unchanged, so only the own thing remains.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ThingDao.getAll().size());

        card.performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The test expects the copy to take id 6 and order 6, one past the own thing's 5.
        Thing taken = ThingDao.findByThingId("6");
        assertEquals("中秋节", taken.getThingName());
        assertEquals(6, taken.getOrder());
        assertEquals(festival.getNextRemindTime(), taken.getNextRemindTime());
        // The copy keeps the festival's remind time and other JSON. It gets calendar type 1 for
        // this lunar festival.
        assertEquals(1, taken.getCalendarType());
        assertEquals(festival.getOther(), taken.getOther());
        List<String> sent = new ArrayList<>();
        // The shadow application records each broadcast, so the two refresh actions can be found
        // among them.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.contains("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED"));
        assertTrue(sent.contains("bos.consoar.countdown.WIDGET_REFRESHED"));
        // The main screen below has reloaded its cards.
        assertTrue(texts(main.getWindow().getDecorView()).contains("中秋节|"));
    }
}
