package lunar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import bos.consoar.countdown.support.util.calendar.SolarTerms;

/**
 * Lunar and solar dates from astronomy, in China time (UTC+8): a month begins on the day of a new
 * moon, the month holding the winter solstice is the eleventh, and in a span of 13 months between
 * two eleventh months the first month without a major term (zhongqi) is the leap month. The lunar
 * year is numbered as the solar year in which it begins.
 */
public class LunarCalendarUtils {

    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    // Meeus, Astronomical Algorithms ch. 49: periodic terms of the new moon, as the coefficient (days)
    // and the multiples of M' (moon's anomaly), M (sun's anomaly), F and the node.
    private static final double[][] NEW_MOON_TERMS = {
            {-0.40720, 1, 0, 0, 0}, {0.17241, 0, 1, 0, 0}, {0.01608, 2, 0, 0, 0}, {0.01039, 0, 0, 2, 0},
            {0.00739, 1, -1, 0, 0}, {-0.00514, 1, 1, 0, 0}, {0.00208, 0, 2, 0, 0}, {-0.00111, 1, 0, -2, 0},
            {-0.00057, 1, 0, 2, 0}, {0.00056, 2, 1, 0, 0}, {-0.00042, 3, 0, 0, 0}, {0.00042, 0, 1, 2, 0},
            {0.00038, 0, 1, -2, 0}, {-0.00024, 2, -1, 0, 0}, {-0.00017, 0, 0, 0, 1}, {-0.00007, 1, 2, 0, 0},
            {0.00004, 2, 0, -2, 0}, {0.00004, 0, 3, 0, 0}, {0.00003, 1, 1, -2, 0}, {0.00003, 2, 0, 2, 0},
            {-0.00003, 1, 1, 2, 0}, {0.00003, 1, -1, 2, 0}, {-0.00002, 1, -1, -2, 0}, {-0.00002, 3, 1, 0, 0},
            {0.00002, 4, 0, 0, 0}};
    // The planetary terms A1 to A14: coefficient (1e-6 days), argument at k = 0 and per lunation (degrees).
    private static final double[][] PLANET_TERMS = {
            {325, 299.77, 0.107408}, {165, 251.88, 0.016321}, {164, 251.83, 26.651886},
            {126, 349.42, 36.412478}, {110, 84.66, 18.206239}, {62, 141.74, 53.303771},
            {60, 207.14, 2.453732}, {56, 154.84, 7.306860}, {47, 34.52, 27.261239},
            {42, 207.19, 0.121824}, {40, 291.34, 1.844379}, {37, 161.72, 24.198154},
            {35, 239.56, 25.513099}, {23, 331.55, 3.592518}};
    private static final double SYNODIC_MONTH = 29.530588861;

    /**
     * Per year y: the first days (days since 1970-01-01) of the months from the eleventh month
     * of lunar year y - 1 to that of year y, both included, and last the index of the leap month
     * (13, past the months, for none).
     */
    private static final Map<Integer, int[]> MONTHS_BY_YEAR = new HashMap<>();

    public static LunarDate lunarToSolar(LunarDate lunar) {
        int[] months = months(lunar.month >= 11 ? lunar.year + 1 : lunar.year);
        int leap = months[months.length - 1];
        int i = (lunar.month + 1) % 12;
        if (i >= leap || lunar.isLeap && i + 1 == leap) {
            i++;
        }
        // A day past the month's end (the 30th of a short month) becomes its last day.
        int day = months[i] + Math.min(lunar.day, months[i + 1] - months[i]) - 1;
        Calendar solar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        solar.setTimeInMillis(day * 86400000L);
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
        int day = dayOf(solar);
        int year = solar.get(Calendar.YEAR);
        int[] months = months(year);
        if (day >= months[months.length - 2]) {
            months = months(++year);
        }
        int leap = months[months.length - 1];
        int i = 0;
        while (months[i + 1] <= day) {
            i++;
        }
        LunarDate lunar = new LunarDate();
        lunar.month = (10 + i - (i >= leap ? 1 : 0)) % 12 + 1;
        lunar.year = lunar.month >= 11 ? year - 1 : year;
        lunar.isLeap = i == leap;
        lunar.day = day - months[i] + 1;
        return lunar;
    }

    private static synchronized int[] months(int year) {
        int[] months = MONTHS_BY_YEAR.get(year);
        if (months != null) {
            return months;
        }
        // The major terms from the winter solstice before the year to the one in it.
        int[] terms = new int[13];
        terms[0] = dayOf(SolarTerms.getSolarTermCalendar(year - 1, 23));
        for (int i = 1; i < 13; i++) {
            terms[i] = dayOf(SolarTerms.getSolarTermCalendar(year, 2 * i - 1));
        }
        // The new moon on or before the first solstice starts the eleventh month.
        int k = (int) Math.floor((terms[0] + 2440587.5 - 2451550.1) / SYNODIC_MONTH);
        while (newMoonDay(k + 1) <= terms[0]) {
            k++;
        }
        while (newMoonDay(k) > terms[0]) {
            k--;
        }
        int count = 0;
        while (newMoonDay(k + count + 1) <= terms[12]) {
            count++;
        }
        months = new int[count + 2];
        for (int i = 0; i <= count; i++) {
            months[i] = newMoonDay(k + i);
        }
        months[count + 1] = 13;
        if (count == 13) {
            // The first month after the eleventh without a major term is the leap month.
            int leap = 1;
            for (int term = 1; terms[term] < months[leap + 1]; term++) {
                if (terms[term] >= months[leap]) {
                    leap++;
                }
            }
            months[count + 1] = leap;
        }
        MONTHS_BY_YEAR.put(year, months);
        return months;
    }

    /**
     * The China day (days since 1970-01-01) of new moon k, counted from that of January 2000.
     */
    private static int newMoonDay(int k) {
        double t = k / 1236.85;
        double jde = 2451550.09766 + SYNODIC_MONTH * k
                + t * t * (0.00015437 - t * (0.00000015 - t * 0.00000000073));
        double e = 1 - t * (0.002516 + t * 0.0000074);
        double m = Math.toRadians(2.5534 + 29.10535670 * k - t * t * (0.0000014 + t * 0.00000011));
        double mp = Math.toRadians(201.5643 + 385.81693528 * k
                + t * t * (0.0107582 + t * (0.00001238 - t * 0.000000058)));
        double f = Math.toRadians(160.7108 + 390.67050284 * k
                - t * t * (0.0016118 + t * (0.00000227 - t * 0.000000011)));
        double node = Math.toRadians(124.7746 - 1.56375588 * k + t * t * (0.0020672 + t * 0.00000215));
        for (double[] term : NEW_MOON_TERMS) {
            jde += term[0] * Math.pow(e, Math.abs(term[2]))
                    * Math.sin(term[1] * mp + term[2] * m + term[3] * f + term[4] * node);
        }
        for (int i = 0; i < PLANET_TERMS.length; i++) {
            double a = PLANET_TERMS[i][1] + PLANET_TERMS[i][2] * k - (i == 0 ? 0.009173 * t * t : 0);
            jde += PLANET_TERMS[i][0] * 1e-6 * Math.sin(Math.toRadians(a));
        }
        // Terrestrial to universal time, then to China time.
        double jd = jde - deltaT(2000 + k / 12.3685) / 86400 + 8 / 24.0;
        return (int) Math.floor(jd + 0.5) - 2440588;
    }

    /**
     * Terrestrial time ahead of universal time in seconds (Espenak and Meeus's polynomials).
     */
    private static double deltaT(double y) {
        double t = y - 2000;
        if (y < 1941 || y >= 2150) {
            return -20 + 32 * Math.pow((y - 1820) / 100, 2);
        } else if (y < 1961) {
            t = y - 1950;
            return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
        } else if (y < 1986) {
            t = y - 1975;
            return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
        } else if (y < 2005) {
            return 63.86 + t * (0.3345 + t * (-0.060374
                    + t * (0.0017275 + t * (0.000651814 + t * 0.00002373599))));
        } else if (y < 2050) {
            return 62.92 + t * (0.32217 + t * 0.005589);
        }
        return -20 + 32 * Math.pow((y - 1820) / 100, 2) - 0.5628 * (2150 - y);
    }

    /**
     * The calendar's year, month and day as days since 1970-01-01.
     */
    private static int dayOf(Calendar calendar) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return (int) (utc.getTimeInMillis() / 86400000L);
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
