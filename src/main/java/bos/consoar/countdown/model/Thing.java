/*
 * Carries one stored thing between the database and the screens. Its fields are plain values with
 * getters and setters, apart from otherProperty, a public field that is not kept in step with
 * other.
 */
package bos.consoar.countdown.model;

/**
 * One countdown thing, a row of things_table. otherProperty is the parsed form of the JSON kept
 * in other; callers parse and encode it themselves.
 */
public class Thing {

    private String id;
    /**
     * The numeric id that other code compares and counts up from (a copied festival takes the
     * largest plus one), kept apart from the String id.
     */
    private int thingId;
    private String thingName;
    private String detail;
    private String createTime;
    /**
     * Kept in the yyyy-MM-dd HH:mm:ss.SSS form that DateUtils parses; for repeating things,
     * computeNextRemindTime moves it forward.
     */
    private String nextRemindTime;
    /**
     * 0 solar, 1 lunar.
     */
    private int calendarType;
    private int order;
    /**
     * Gson JSON of a ThingOtherProperty. Setting otherProperty does not change it, which is why
     * SolarTerms sets both.
     */
    private String other;

    public ThingOtherProperty otherProperty;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getThingId() {
        return thingId;
    }

    public void setThingId(int thingId) {
        this.thingId = thingId;
    }

    public String getThingName() {
        return thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNextRemindTime() {
        return nextRemindTime;
    }

    public void setNextRemindTime(String nextRemindTime) {
        this.nextRemindTime = nextRemindTime;
    }

    public int getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
