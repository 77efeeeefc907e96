/*
 * Tests lunar-to-solar conversion on new-year, leap-month and festival dates, Chinese formatting
 * of solar and lunar dates through DateUtils, and the solar-term calculator's dates and generated
 * things. The solar helper builds a LunarDate field by field and formats the converted result, so
 * each check compares one string.
 */
package lunar;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import app.util.DateUtils;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.support.util.calendar.SolarTerms;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarUtilsTest {

    /**
     * month is 1-based and leap selects the intercalary copy of that month.
     */
    private static String solar(int year, int month, int day, boolean leap) {
        LunarDate lunar = new LunarDate();
        lunar.year = year;
        lunar.month = month;
        lunar.day = day;
        lunar.isLeap = leap;
        return LunarCalendarUtils.formatDate(LunarCalendarUtils.lunarToSolar(lunar));
    }

    @Test
    public void lunarToSolarOnNewYearsAndALeapMonth() {
        assertEquals("2024年2月10日", solar(2024, 1, 1, false));
        assertEquals("2025年1月29日", solar(2025, 1, 1, false));
        assertEquals("2026年2月17日", solar(2026, 1, 1, false));
        // The new moons of 2027 and 2030 fall minutes before and after midnight, China time.
        assertEquals("2027年2月6日", solar(2027, 1, 1, false));
        assertEquals("2030年2月3日", solar(2030, 1, 1, false));
        // 2023 has a leap second month after its second month.
        assertEquals("2023年2月20日", solar(2023, 2, 1, false));
        assertEquals("2023年3月22日", solar(2023, 2, 1, true));
        // Mid-autumn of 2024; the 30th of a 29-day month is its last day.
        assertEquals("2024年9月17日", solar(2024, 8, 15, false));
        assertEquals("2024年3月9日", solar(2024, 1, 30, false));
    }

    @Test
    @Config(qualifiers = "zh")
    public void displaysSolarAndLunarDates() {
        Calendar day = Calendar.getInstance();
        // 18:00 keeps the time of day clear of midnight; month uses the zero-based Calendar
        // constant.
        day.set(2023, Calendar.MARCH, 22, 18, 0);
        assertEquals("2023年3月22日",
                DateUtils.formatDate(RuntimeEnvironment.getApplication(), day.getTime(), false));
        assertEquals("农历2023年闰二月初一",
                DateUtils.formatDate(RuntimeEnvironment.getApplication(), day.getTime(), true));
        // set leaves the hour at 18.
        day.set(2027, Calendar.JANUARY, 15);
        assertEquals("农历2026年腊月初八",
                DateUtils.formatDate(RuntimeEnvironment.getApplication(), day.getTime(), true));
        // 2033 has months without a major term but 12 months to its solstice: it leaps after the 11th.
        day.set(2034, Calendar.JANUARY, 19);
        assertEquals("农历2033年闰冬月廿九",
                DateUtils.formatDate(RuntimeEnvironment.getApplication(), day.getTime(), true));
    }

    @Test
    public void solarTermsFallOnTheirDays() {
        // Term indices run through the year: 2 falls on 4 February, 6 is 清明 and 23 on 21 December;
        // each comes back at midnight.
        Calendar start = SolarTerms.getSolarTermCalendar(2024, 2);
        assertEquals("2024-02-04 00:00:00.000", DateUtils.toRemindTime(start.getTimeInMillis()));
        assertEquals(Calendar.DECEMBER, SolarTerms.getSolarTermCalendar(2024, 23).get(Calendar.MONTH));
        assertEquals(21, SolarTerms.getSolarTermCalendar(2024, 23).get(Calendar.DAY_OF_MONTH));
        // 2021's winter solstice came at 23:59 China time.
        assertEquals(21, SolarTerms.getSolarTermCalendar(2021, 23).get(Calendar.DAY_OF_MONTH));

        List<Thing> terms = SolarTerms.getSolarTermThings(2024);
        // One thing per term, in index order.
        assertEquals(24, terms.size());
        Thing qingming = terms.get(6);
        assertEquals("清明", qingming.getThingName());
        assertEquals("2024-04-04 00:00:00.000", qingming.getNextRemindTime());
        // A term thing stores its index, equal to its list position, and repeat mode 4.
        assertEquals(6, qingming.otherProperty.getSolarTermType());
        assertEquals(4, qingming.otherProperty.getRepeatMode());
    }
}
