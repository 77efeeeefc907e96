/*
 * Holds the columns of one alarm row through plain getters and setters, keeping the table's
 * integer values as ints and its text columns as Strings.
 */
package bos.consoar.countdown.model;

/**
 * One alarm, a row of reminder_core_table. The defaults are the table's column defaults.
 */
public class ReminderCore {

    /**
     * A String, although the column is an integer autoincrement primary key.
     */
    private String id;
    /**
     * Stored as text, like the duetime column, whose default is 0.
     */
    private String dueTime;
    /**
     * An int rather than a boolean, as it is read from and written to an integer column; the same
     * holds for vibrate, silent and increasingVolume.
     */
    private int enable = 1;
    private int vibrate = 1;
    private int silent = 0;
    private String alertUri;
    private int increasingVolume = 0;
    private String extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDueTime() {
        return dueTime;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public int getSilent() {
        return silent;
    }

    public void setSilent(int silent) {
        this.silent = silent;
    }

    public String getAlertUri() {
        return alertUri;
    }

    public void setAlertUri(String alertUri) {
        this.alertUri = alertUri;
    }

    public int getIncreasingVolume() {
        return increasingVolume;
    }

    public void setIncreasingVolume(int increasingVolume) {
        this.increasingVolume = increasingVolume;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
