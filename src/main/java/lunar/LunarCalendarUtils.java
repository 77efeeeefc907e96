package lunar;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * Lunar and solar dates through the platform's Chinese calendar (which reckons in China time
 * whatever its zone). Both sides are read in UTC, so a day is the same date on either side. The
 * lunar year is numbered as the solar year in which it begins.
 */
public class LunarCalendarUtils {

    /**
     * ChineseCalendar's extended year of the lunar year that begins in solar year 0.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static LunarDate lunarToSolar(LunarDate lunar) {
        ChineseCalendar chinese = new ChineseCalendar(TimeZone.GMT_ZONE);
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, lunar.year + EXTENDED_YEAR_OFFSET);
        chinese.set(ChineseCalendar.MONTH, lunar.month - 1);
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, lunar.isLeap ? 1 : 0);
        chinese.set(ChineseCalendar.DAY_OF_MONTH, 1);
        // A day past the month's end (the 30th of a short month) becomes its last day.
        chinese.set(ChineseCalendar.DAY_OF_MONTH,
                Math.min(lunar.day, chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)));
        Calendar solar = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        solar.setTimeInMillis(chinese.getTimeInMillis());
        LunarDate result = new LunarDate();
        result.year = solar.get(Calendar.YEAR);
        result.month = solar.get(Calendar.MONTH) + 1;
        result.day = solar.get(Calendar.DAY_OF_MONTH);
        return result;
    }

    /**
     * The lunar date of the calendar's solar day.
     */
    public static LunarDate solarToLunar(Calendar solar) {
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH));
        ChineseCalendar chinese = new ChineseCalendar(TimeZone.GMT_ZONE);
        chinese.setTimeInMillis(utc.getTimeInMillis());
        LunarDate lunar = new LunarDate();
        lunar.year = chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        lunar.month = chinese.get(ChineseCalendar.MONTH) + 1;
        lunar.isLeap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        lunar.day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        return lunar;
    }

    /**
     * The given year, month and day as numbers, e.g. 2026年12月16日.
     */
    public static String formatDate(LunarDate date) {
        return date.year + "年" + date.month + "月" + date.day + "日";
    }

    /**
     * A lunar date as Chinese lunar text, e.g. 农历2026年冬月初八.
     */
    public static String formatLunar(LunarDate lunar) {
        String day = lunar.day == 10 ? "初十" : lunar.day == 20 ? "二十" : lunar.day == 30 ? "三十"
                : DAY_TENS[lunar.day / 10] + DIGITS[lunar.day % 10];
        return "农历" + lunar.year + "年" + (lunar.isLeap ? "闰" : "") + MONTH_NAMES[lunar.month - 1] + day;
    }
}
