package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.support.util.calendar.SolarTerms;
import lunar.LunarCalendarUtils;
import lunar.LunarDate;
import settings.AppSettings;

/**
 * Stored times are strings in the default time zone whose last 13 characters are the time of day
 * (" HH:mm:ss.SSS"), so cutting them leaves the date.
 */
public class DateUtils {

    private static final String REMIND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final long DAY_MILLIS = 86400000L;

    public static String toRemindTime(long millis) {
        return new SimpleDateFormat(REMIND_TIME_FORMAT).format(new Date(millis));
    }

    public static Date parseDate(String stored) {
        try {
            return new SimpleDateFormat(REMIND_TIME_FORMAT).parse(stored);
        } catch (ParseException e) {
            throw new IllegalArgumentException(stored, e);
        }
    }

    /**
     * The date for display: solar as text of the locale, or lunar, the lunar date of that day.
     */
    public static String formatDate(Context context, Date date, boolean lunar) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (lunar) {
            return LunarCalendarUtils.formatLunar(LunarCalendarUtils.solarToLunar(calendar));
        }
        if (LocaleUtil.isChinese(context)) {
            return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
                    + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM,
                context.getResources().getConfiguration().locale).format(date);
    }

    /**
     * Whole days of elapsed time from now, truncated; past is negative.
     */
    public static long daysUntil(Date date) {
        return (date.getTime() - System.currentTimeMillis()) / DAY_MILLIS;
    }

    /**
     * Days from today's date to the date's day; past is negative.
     */
    public static int calendarDaysUntil(Date date) {
        long today = startOfDay(new Date()).getTimeInMillis();
        // Rounded, as a day across a daylight saving change is an hour short or long.
        return (int) Math.round((startOfDay(date).getTimeInMillis() - today) / (double) DAY_MILLIS);
    }

    /**
     * Days from the date's day to today's date; future is negative.
     */
    public static int getDaysSince(Date date) {
        return -calendarDaysUntil(date);
    }

    public static long hoursUntil(Date date) {
        return (date.getTime() - System.currentTimeMillis()) / 3600000L;
    }

    /**
     * The span between the dates' days in years, months and days, e.g. 1年2个月3天 or
     * 1 year 2 months 3 days; the order of the dates does not matter.
     */
    public static String formatDuration(Date from, Date to) {
        Calendar start = startOfDay(from.before(to) ? from : to);
        Calendar end = startOfDay(from.before(to) ? to : from);
        int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        Calendar step = (Calendar) start.clone();
        step.add(Calendar.MONTH, months);
        if (step.after(end)) {
            months--;
            step = (Calendar) start.clone();
            step.add(Calendar.MONTH, months);
        }
        int days = (int) Math.round((end.getTimeInMillis() - step.getTimeInMillis()) / (double) DAY_MILLIS);
        int years = months / 12;
        months %= 12;

        boolean chinese = LocaleUtil.isChinese(AppApplication.getAppContext());
        StringBuilder text = new StringBuilder();
        if (years > 0) {
            text.append(chinese ? years + "年" : years + (years == 1 ? " year " : " years "));
        }
        if (months > 0) {
            text.append(chinese ? months + "个月" : months + (months == 1 ? " month " : " months "));
        }
        if (days > 0 || text.length() == 0) {
            text.append(chinese ? days + "天" : days + (days == 1 ? " day" : " days"));
        }
        return text.toString().trim();
    }

    /**
     * The first occurrence of a repeating thing whose date is today or later, at the same time of
     * day; a thing not yet past stays as it is.
     */
    public static String computeNextRemindTime(Thing thing) {
        Calendar base = Calendar.getInstance();
        base.setTime(parseDate(thing.getNextRemindTime()));
        Calendar today = startOfDay(new Date());
        int repeatMode = thing.otherProperty.getRepeatMode();
        Calendar next = (Calendar) base.clone();
        // Each step counts from the stored time, so a month or year step that had to cut the day
        // short (the 31st, 29 February, a lunar 30th) does not carry the cut to the next step.
        for (int steps = 1; next.before(today) && repeatMode > 0; steps++) {
            next = (Calendar) base.clone();
            if (repeatMode == 1) {
                if (thing.otherProperty.getRepeatTimeMillis() <= 0) {
                    break;
                }
                next.setTimeInMillis(base.getTimeInMillis() + steps * thing.otherProperty.getRepeatTimeMillis());
            } else if (repeatMode == 2) {
                next.add(Calendar.DAY_OF_MONTH, 7 * steps);
            } else if (repeatMode == 3) {
                next.add(Calendar.MONTH, steps);
                if (thing.otherProperty.isLastDayOfMonth()) {
                    next.set(Calendar.DAY_OF_MONTH, next.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            } else if (repeatMode == 4 && thing.otherProperty.getSolarTermType() != -1) {
                // A solar term recurs on that term's own day in the later year.
                Calendar term = SolarTerms.getSolarTermCalendar(base.get(Calendar.YEAR) + steps,
                        thing.otherProperty.getSolarTermType());
                next.set(term.get(Calendar.YEAR), term.get(Calendar.MONTH), term.get(Calendar.DAY_OF_MONTH));
            } else if (repeatMode == 4 && thing.getCalendarType() == 1) {
                // The same lunar month and day in a later lunar year; a leap month recurs as the
                // ordinary month of its number.
                LunarDate lunar = LunarCalendarUtils.solarToLunar(base);
                lunar.year += steps;
                lunar.isLeap = false;
                LunarDate solar = LunarCalendarUtils.lunarToSolar(lunar);
                next.set(solar.year, solar.month - 1, solar.day);
            } else if (repeatMode == 4) {
                next.add(Calendar.YEAR, steps);
            } else {
                break;
            }
        }
        return toRemindTime(next.getTimeInMillis());
    }

    public static boolean isLastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whether the date falls in the week that holds today, the week starting on the day the
     * first-day-of-week setting names.
     */
    public static boolean isThisWeek(Date date) {
        // The setting is an index into firstdayofweek_entries, which begin with Sunday.
        int firstDay = Calendar.SUNDAY
                + Integer.parseInt(new AppSettings(AppApplication.getAppContext()).getFirstDayOfWeek());
        Calendar start = startOfDay(new Date());
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 7);
        return !date.before(start.getTime()) && date.before(end.getTime());
    }

    public static boolean isThisMonth(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
