/*
 * Robolectric tests of ThingSorter's two orderings: by the order field, and by remind time under
 * both day-count preferences. thing builds a Thing from name, id, order and remind time, and names
 * concatenates the names of the result, so each ordering reads as one string. The remind-time test
 * runs both sorts on the same list and switches the count preference between them.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import bos.consoar.countdown.model.Thing;

@RunWith(RobolectricTestRunner.class)
public class ThingSorterTest {

    private static Thing thing(String name, int thingId, int order, long time) {
        Thing thing = new Thing();
        thing.setThingName(name);
        thing.setThingId(thingId);
        thing.setOrder(order);
        thing.setNextRemindTime(DateUtils.toRemindTime(time));
        return thing;
    }

    private static String names(List<Thing> things) {
        StringBuilder names = new StringBuilder();
        for (Thing thing : things) {
            names.append(thing.getThingName());
        }
        return names.toString();
    }

    @Test
    public void sortsByOrderThenThingId() {
        // b and c share order 2, and the thingId breaks the tie (2 before 3); the input starts out
        // of order, so the sort has to move things.
        List<Thing> things = Arrays.asList(thing("c", 3, 2, 0), thing("a", 1, 1, 0), thing("b", 2, 2, 0));
        assertEquals("abc", names(ThingSorter.sortByOrder(things)));
    }

    @Test
    public void sortsByRemindTimeWithEitherDayCount() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Offsets from the live clock keep each past or future thing clear of any day boundary by
        // at least an hour.
        long now = System.currentTimeMillis();
        long day = 86400000L;
        // Tomorrow's midnight is under a day away (0 elapsed days) but one calendar day; today's
        // midnight is 0 either way; the past ones come nearest first, after the day itself.
        List<Thing> things = new ArrayList<>(Arrays.asList(
                thing("T", 1, 0, midnight.getTimeInMillis() + day),
                thing("P", 2, 0, now - 10 * day),
                thing("F", 3, 0, now + 5 * day + 3600000L),
                thing("M", 4, 0, midnight.getTimeInMillis()),
                thing("Y", 5, 0, now - 3 * day - 3600000L)));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mainpage_count_num_type", "1").commit();
        // Under count type "1", T and M both count 0 days and come first; Y (3 days ago) comes
        // before P (10 days ago), and F (5 days ahead) comes last.
        assertEquals("TMYPF", names(ThingSorter.sortByRemindTime(things)));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mainpage_count_num_type", "2").commit();
        // Under count type "2", tomorrow's midnight counts as one calendar day ahead, so T moves
        // behind the past things but stays ahead of F.
        assertEquals("MYPTF", names(ThingSorter.sortByRemindTime(things)));
    }
}
