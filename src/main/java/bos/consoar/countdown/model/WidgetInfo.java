/*
 * Plain settings holder for one home-screen widget: its widget id, layout type code, font color,
 * linked thing id and three display flags. Defaults are the one-thing type, show off, and large
 * layout and transparency on.
 */
package bos.consoar.countdown.model;

public class WidgetInfo {

    /**
     * Type codes 1 to 5; setWidgetType stores any int without checking it against these.
     */
    public static final int WIDGET_TYPE_ONE_THING = 1;
    public static final int WIDGET_TYPE_STACK = 2;
    public static final int WIDGET_TYPE_LIST = 3;
    public static final int WIDGET_TYPE_LIST_TRANSPARENT = 4;

    public static final int WIDGET_TYPE_ONE_THING_4x1 = 5;

    /**
     * Stays 0 until setWidgetId is called.
     */
    private int widgetId;
    /**
     * Stays 0 until setFontColor is called.
     */
    private int fontColor;
    private int widgetType = WIDGET_TYPE_ONE_THING;

    /**
     * Held as a String and null until setThingId is called.
     */
    private String thingId;
    private boolean show = false;
    private boolean largeLayout = true;
    private boolean transparent = true;

    public int getFontColor() {
        return fontColor;
    }

    public String getThingId() {
        return thingId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public boolean isLargeLayout() {
        return largeLayout;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setLargeLayout(boolean largeLayout) {
        this.largeLayout = largeLayout;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setThingId(String thingId) {
        this.thingId = thingId;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }
}
