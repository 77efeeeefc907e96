package bos.consoar.countdown.model;

/**
 * Links a thing to its alarm, a row of reminder_thing_table. calendarType is "1" for a lunar
 * date, else "0", the column's default.
 */
public class ReminderThing {

    private String id;
    private String thingId;
    private String reminderId;
    private String calendarType = "0";
    private String extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThingId() {
        return thingId;
    }

    public void setThingId(String thingId) {
        this.thingId = thingId;
    }

    public String getReminderId() {
        return reminderId;
    }

    public void setReminderId(String reminderId) {
        this.reminderId = reminderId;
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
