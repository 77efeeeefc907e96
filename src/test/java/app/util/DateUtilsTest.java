/*
 * Robolectric tests of DateUtils covering several areas: computing the next remind time for each
 * repeat mode, for monthly month ends, for lunar dates and for solar terms; counting days and
 * hours; spelling out a span in Chinese and English; and deciding whether a date falls in this
 * week or this month. Most expectations are built from the current clock, not fixed dates. today
 * and plus build Calendars relative to now, stored turns them into the stored remind-time string,
 * and next wraps a time in a Thing and runs computeNextRemindTime. Both sides of each assertion
 * therefore go through the same toRemindTime format.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.support.util.calendar.SolarTerms;
import lunar.LunarCalendarUtils;
import lunar.LunarDate;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * Milliseconds in a 24-hour day (24 × 3600 × 1000); sums of it are fixed lengths, not calendar
     * days.
     */
    private static final long DAY = 86400000L;

    /**
     * Local date of now at the given hour with smaller fields zeroed; today(0) is local midnight,
     * the "from today on" boundary that the expected values are compared against.
     */
    private static Calendar today(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Works on a clone so the base Calendar is never changed; bases such as tenDaysAgo are reused
     * in several assertions, and an in-place add would shift the later expectations.
     */
    private static Calendar plus(Calendar calendar, int field, int amount) {
        Calendar result = (Calendar) calendar.clone();
        result.add(field, amount);
        return result;
    }

    /**
     * Builds a Thing whose next remind time is the given moment, with the given calendar type,
     * repeat mode and month-end flag, and a fixed 3-day repeat interval. It returns the string
     * computeNextRemindTime gives back.
     */
    private static String next(Calendar time, int calendarType, int repeatMode, boolean lastDayOfMonth) {
        Thing thing = new Thing();
        thing.setNextRemindTime(DateUtils.toRemindTime(time.getTimeInMillis()));
        thing.setCalendarType(calendarType);
        thing.otherProperty = new ThingOtherProperty();
        thing.otherProperty.setRepeatMode(repeatMode);
        thing.otherProperty.setRepeatTimeMillis(3 * DAY);
        thing.otherProperty.setLastDayOfMonth(lastDayOfMonth);
        return DateUtils.computeNextRemindTime(thing);
    }

    private static String stored(Calendar calendar) {
        return DateUtils.toRemindTime(calendar.getTimeInMillis());
    }

    @Test
    public void nextRemindTimeForEachRepeatMode() {
        Calendar tenDaysAgo = plus(today(10), Calendar.DAY_OF_MONTH, -10);
        // Mode 0 returns the time unchanged even though it is ten days in the past.
        assertEquals(stored(tenDaysAgo), next(tenDaysAgo, 0, 0, false));
        // Every three days: the fourth step is the first from today on; a step lands yesterday.
        assertEquals(DateUtils.toRemindTime(tenDaysAgo.getTimeInMillis() + 12 * DAY),
                next(tenDaysAgo, 0, 1, false));
        // Mode 2 steps by weeks: −10 + 7 = −3 days is still past, so −10 + 14 = +4 days is the
        // first occurrence from today.
        assertEquals(stored(plus(tenDaysAgo, Calendar.DAY_OF_MONTH, 14)), next(tenDaysAgo, 0, 2, false));
        // Today's occurrence stays even when its hour has gone, and a later one is left alone.
        Calendar weekAgo = plus(today(0), Calendar.DAY_OF_MONTH, -7);
        assertEquals(stored(today(0)), next(weekAgo, 0, 2, false));
        assertEquals(stored(plus(today(0), Calendar.DAY_OF_MONTH, 1)),
                next(plus(today(0), Calendar.DAY_OF_MONTH, 1), 0, 2, false));

        // Mode 4 is yearly: the anniversary this year is yesterday at 09:00, already past, so the
        // result is one year after yesterday.
        Calendar dayBefore = plus(today(9), Calendar.DAY_OF_MONTH, -1);
        assertEquals(stored(plus(dayBefore, Calendar.YEAR, 1)),
                next(plus(dayBefore, Calendar.YEAR, -3), 0, 4, false));
    }

    @Test
    public void monthlyKeepsTheMonthEnd() {
        Calendar january30 = Calendar.getInstance();
        // Calendar.getInstance keeps the current milliseconds and this set overload leaves them,
        // hence the next line.
        january30.set(2020, Calendar.JANUARY, 30, 8, 0, 0);
        january30.set(Calendar.MILLISECOND, 0);
        Calendar monthEnd = today(8);
        monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        // With the month-end flag, a start on 30 January repeats on each month's last day; this
        // month's end is never before today's midnight, so it is the answer.
        assertEquals(stored(monthEnd), next(january30, 0, 3, true));
        // Without the flag the 30th stays the 30th after the short Februaries (or a short month's end).
        Calendar thirtieth = today(8);
        // The 30th of this month, or the month's last day when the month is shorter.
        thirtieth.set(Calendar.DAY_OF_MONTH, Math.min(30, thirtieth.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Only on a 31st does this month's 30th fall before today's midnight; then the expected
        // date is next month's 30th or its end.
        if (thirtieth.before(today(0))) {
            thirtieth.set(Calendar.DAY_OF_MONTH, 1);
            thirtieth.add(Calendar.MONTH, 1);
            thirtieth.set(Calendar.DAY_OF_MONTH, Math.min(30, thirtieth.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        assertEquals(stored(thirtieth), next(january30, 0, 3, false));

        // Both strings use the stored format: 2024-02-29 ends a leap February, while January has
        // 31 days, so the 30th is not its end.
        assertTrue(DateUtils.isLastDayOfMonth(DateUtils.parseDate("2024-02-29 08:00:00.000")));
        assertFalse(DateUtils.isLastDayOfMonth(DateUtils.parseDate("2023-01-30 08:00:00.000")));
    }

    @Test
    public void lunarYearlyRepeatsOnTheLunarDate() {
        // Mid-autumn (eighth month, 15th) of 2020 was 1 October.
        Calendar midAutumn2020 = Calendar.getInstance();
        midAutumn2020.set(2020, Calendar.OCTOBER, 1, 19, 30, 0);
        midAutumn2020.set(Calendar.MILLISECOND, 0);
        String expected = null;
        // Starts a year back and stops at the first year whose lunar 8/15 at 19:30 is not before
        // today's midnight.
        for (int year = today(0).get(Calendar.YEAR) - 1; expected == null; year++) {
            LunarDate lunar = new LunarDate();
            lunar.year = year;
            lunar.month = 8;
            lunar.day = 15;
            LunarDate solar = LunarCalendarUtils.lunarToSolar(lunar);
            Calendar day = today(19);
            // lunarToSolar's month is 1-based while Calendar months are 0-based, hence the − 1;
            // seconds and milliseconds stay zero from today(19).
            day.set(solar.year, solar.month - 1, solar.day, 19, 30);
            if (!day.before(today(0))) {
                expected = stored(day);
            }
        }
        // Calendar type 1 with yearly mode should land on the solar date of the same lunar day.
        assertEquals(expected, next(midAutumn2020, 1, 4, false));
    }

    @Test
    public void solarTermRepeatsOnItsOwnDay() {
        int year = today(0).get(Calendar.YEAR);
        for (int type : new int[]{6, 23}) {
            // The term's date this year, or next year's once this year's is before today's
            // midnight.
            Calendar term = SolarTerms.getSolarTermCalendar(year, type);
            if (term.before(today(0))) {
                term = SolarTerms.getSolarTermCalendar(year + 1, type);
            }
            // Hour 9 matches the saved things below, so the year is the only thing that can
            // differ.
            term.set(Calendar.HOUR_OF_DAY, 9);
            // 清明 and 冬至 taken from each of the last four years' lists, at 09:00.
            for (int back = 1; back <= 4; back++) {
                Thing thing = SolarTerms.getSolarTermThings(year - back).get(type);
                Calendar saved = Calendar.getInstance();
                saved.setTime(DateUtils.parseDate(thing.getNextRemindTime()));
                saved.set(Calendar.HOUR_OF_DAY, 9);
                thing.setNextRemindTime(stored(saved));
                // Every one of the four older copies must give the same upcoming date, so the
                // repeat follows the term's own day in each year rather than the date it was saved
                // on.
                assertEquals(stored(term), DateUtils.computeNextRemindTime(thing));
            }
        }
    }

    @Test
    public void countsDaysAndHoursPastAndFuture() {
        long now = System.currentTimeMillis();
        // Two days three and a half hours ahead, and the same distance back.
        Date future = new Date(now + 2 * DAY + 3 * 3600000L + 1800000L);
        Date past = new Date(now - 2 * DAY - 3 * 3600000L - 1800000L);
        // Whole elapsed days: 2.15 days counts as 2 (and −2 in the past).
        assertEquals(2, DateUtils.daysUntil(future));
        assertEquals(-2, DateUtils.daysUntil(past));
        // 48 + 3 = 51 whole hours; the half hour is dropped.
        assertEquals(51, DateUtils.hoursUntil(future));
        assertEquals(-51, DateUtils.hoursUntil(past));

        // By calendar date: three days on at 01:00, two days back at 23:00, and today.
        assertEquals(3, DateUtils.calendarDaysUntil(plus(today(1), Calendar.DAY_OF_MONTH, 3).getTime()));
        // Counted by calendar date, so 23:00 two days ago is 2 and a time three days on is −3.
        assertEquals(2, DateUtils.getDaysSince(plus(today(23), Calendar.DAY_OF_MONTH, -2).getTime()));
        assertEquals(-3, DateUtils.getDaysSince(plus(today(1), Calendar.DAY_OF_MONTH, 3).getTime()));
        assertEquals(0, DateUtils.getDaysSince(today(0).getTime()));
    }

    @Test
    @Config(qualifiers = "zh")
    public void spellsOutTheSpan() {
        Date from = DateUtils.parseDate("2023-01-15 10:00:00.000");
        Date to = DateUtils.parseDate("2024-03-20 08:00:00.000");
        // 2023-01-15 + 1 year = 2024-01-15, + 2 months = 03-15, + 5 days = 03-20; the two hours
        // short on the last day do not reduce the count, and swapping the ends gives the same
        // text.
        assertEquals("1年2个月5天", DateUtils.formatDuration(from, to));
        assertEquals("1年2个月5天", DateUtils.formatDuration(to, from));
        // Switching qualifiers mid-test makes the same call read the English resources.
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("1 year 2 months 5 days", DateUtils.formatDuration(from, to));
        // Exactly one month gives the singular form, and zero parts are left out.
        assertEquals("1 month", DateUtils.formatDuration(from, DateUtils.parseDate("2023-02-15 00:00:00.000")));
    }

    @Test
    public void thisWeekStartsOnTheChosenDay() {
        int weekday = today(0).get(Calendar.DAY_OF_WEEK);
        // Days back to Monday: on a Sunday (1), (1 − 2 + 7) % 7 = 6.
        Calendar monday = plus(today(0), Calendar.DAY_OF_MONTH, -((weekday - Calendar.MONDAY + 7) % 7));
        // Sunday is DAY_OF_WEEK 1, so a Wednesday (4) goes back 3 days.
        Calendar sunday = plus(today(0), Calendar.DAY_OF_MONTH, -(weekday - Calendar.SUNDAY));

        // Value "1" makes the week start on Monday, "0" on Sunday; commit writes it before the
        // checks run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mainpage_firstdayofweek_type", "1").commit();
        assertTrue(DateUtils.isThisWeek(monday.getTime()));
        // The week's last minute is inside; the minute before its start and the same moment seven
        // days later are outside.
        assertTrue(DateUtils.isThisWeek(plus(monday, Calendar.MINUTE, 7 * 24 * 60 - 1).getTime()));
        assertFalse(DateUtils.isThisWeek(plus(monday, Calendar.MINUTE, -1).getTime()));
        assertFalse(DateUtils.isThisWeek(plus(monday, Calendar.DAY_OF_MONTH, 7).getTime()));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mainpage_firstdayofweek_type", "0").commit();
        assertTrue(DateUtils.isThisWeek(sunday.getTime()));
        assertTrue(DateUtils.isThisWeek(plus(sunday, Calendar.MINUTE, 7 * 24 * 60 - 1).getTime()));
        assertFalse(DateUtils.isThisWeek(plus(sunday, Calendar.MINUTE, -1).getTime()));

        Calendar firstOfMonth = today(0);
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The month's first midnight counts, and the minute before it belongs to the previous
        // month.
        assertTrue(DateUtils.isThisMonth(firstOfMonth.getTime()));
        assertFalse(DateUtils.isThisMonth(plus(firstOfMonth, Calendar.MINUTE, -1).getTime()));
    }
}
