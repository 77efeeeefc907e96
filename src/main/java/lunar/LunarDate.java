package lunar;

/**
 * A year, month (1 to 12) and day: a lunar date, or the solar date that lunarToSolar returns.
 */
public class LunarDate {

    public int year;
    public int month;
    public int day;
    /**
     * The month is the leap month that follows the month of the same number.
     */
    public boolean isLeap;
}
