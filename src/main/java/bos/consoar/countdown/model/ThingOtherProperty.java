package bos.consoar.countdown.model;

/**
 * The properties of a thing kept as JSON in its other column.
 */
public class ThingOtherProperty {

    private int color;
    /**
     * 0 none, 1 every repeatTimeMillis, 2 weekly, 3 monthly, 4 yearly.
     */
    private int repeatMode;
    private long repeatTimeMillis;
    private boolean stick;
    private boolean pastShow;
    /**
     * A monthly repeat keeps to the month's last day.
     */
    private boolean lastDayOfMonth;
    /**
     * The solar term (0 to 23) a festival list entry stands for; -1 for none.
     */
    private int solarTermType = -1;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public long getRepeatTimeMillis() {
        return repeatTimeMillis;
    }

    public void setRepeatTimeMillis(long repeatTimeMillis) {
        this.repeatTimeMillis = repeatTimeMillis;
    }

    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public boolean isPastShow() {
        return pastShow;
    }

    public void setPastShow(boolean pastShow) {
        this.pastShow = pastShow;
    }

    public boolean isLastDayOfMonth() {
        return lastDayOfMonth;
    }

    public void setLastDayOfMonth(boolean lastDayOfMonth) {
        this.lastDayOfMonth = lastDayOfMonth;
    }

    public int getSolarTermType() {
        return solarTermType;
    }

    public void setSolarTermType(int solarTermType) {
        this.solarTermType = solarTermType;
    }
}
