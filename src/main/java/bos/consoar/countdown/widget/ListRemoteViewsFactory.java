/*
 * Supplies the rows of a list collection widget, each row showing one thing's countdown.
 * loadThings fetches things from ThingDao.getAll, parses each thing's JSON extras into
 * otherProperty with Gson, and advances and stores the next remind time of repeating things. It
 * then drops past things that the settings hide and sorts the rest. onCreate must create the Gson
 * before the first load. onDataSetChanged reads this widget's large-layout flag from
 * WidgetInfoStore and then reloads. getViewAt combines the loaded list with the current
 * AppSettings to build one row. Each row carries a click fill-in intent holding the thing's id.
 */
package bos.consoar.countdown.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.data.ThingDao;

import settings.AppSettings;

import com.google.gson.Gson;

import app.util.LocaleUtil;
import app.util.ThingSorter;
import app.util.DateUtils;
import app.util.WidgetInfoStore;

class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private List<Thing> things;
    /**
     * Null until onCreate runs, and loadThings dereferences it, so loading before onCreate throws
     * NullPointerException.
     */
    private Gson gson;
    private final int appWidgetId;
    private final WidgetInfoStore widgetConfigs;
    /**
     * Starts true, so rows built before the first onDataSetChanged use the 8-em name width.
     */
    private boolean largeLayout = true;

    public ListRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no id; the value is only used as
        // the WidgetInfoStore key in onDataSetChanged.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        widgetConfigs = WidgetInfoStore.getInstance(context);
    }

    public void loadThings() {
        things = ThingDao.getAll();
        AppSettings settings=new AppSettings(context);
        for (Thing thing : things) {
            // Sets otherProperty on every loaded thing, which the filter below and getViewAt both
            // dereference. Only things with a repeat mode above zero get a recomputed remind time,
            // and that time is written back to the DAO at once.
            if((thing.otherProperty = gson.fromJson(thing.getOther(), ThingOtherProperty.class)).getRepeatMode()>0) {
                thing.setNextRemindTime(DateUtils.computeNextRemindTime(thing));
                ThingDao.update(thing);
            }
        }
        // Removes a thing only when it is not flagged pastShow and getDaysSince reports at least 1
        // for its remind time. Iterator.remove is used so the list can be changed while it is
        // being walked.
        if(!settings.isShowPastThings()){
            Iterator<Thing> iterator=things.iterator();
            while(iterator.hasNext()){
                Thing thing=iterator.next();
                if(!thing.otherProperty.isPastShow()&&DateUtils.getDaysSince(DateUtils.parseDate(thing.getNextRemindTime()))>=1){
                    iterator.remove();
                }
            }
        }
        // Only the exact string "1" sorts by order; any other sort mode falls through to
        // remind-time order.
        if (settings.getSortMode().equals("1")) {
            ThingSorter.sortByOrder(things);
        }else{
            ThingSorter.sortByRemindTime(things);
        }
    }

    @Override
    public int getCount() {
        return things.size();
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(),R.layout.widget_item_loading);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        Thing thing = things.get(position);
        AppSettings settings=new AppSettings(context.getApplicationContext());

        // The compact layout limits the name to 4 ems and the large layout to 8.
        if (!largeLayout) {
            row.setInt(R.id.widget_list_item_thing_name, "setMaxEms", 4);
        } else {
            row.setInt(R.id.widget_list_item_thing_name, "setMaxEms", 8);
        }
        row.setInt(R.id.widget_list_item_remind_type,"setTextColor",thing.otherProperty.getColor());
        row.setInt(R.id.widget_list_item_count_time,"setTextColor",thing.otherProperty.getColor());
        row.setInt(R.id.widget_list_item_count_time_label,"setTextColor",thing.otherProperty.getColor());
        // Unit "1" shows the day label and "2" hides it, because "2" prints a formatted duration.
        // Any other value leaves the layout's own visibility.
        if (settings.getCountUnit().equals("1")) {
            row.setInt(R.id.widget_list_item_count_time_label,"setVisibility",View.VISIBLE);
        }else if (settings.getCountUnit().equals("2")) {
            row.setInt(R.id.widget_list_item_count_time_label,"setVisibility",View.GONE);
        }
        row.setTextViewText(R.id.widget_list_item_thing_name, thing.getThingName());
        // Stays 0 when the count mode is neither "1" nor "2".
        long days=0;
        if (settings.getCountMode().equals("1")) {
            days = DateUtils.daysUntil(DateUtils.parseDate(thing.getNextRemindTime()));
        }else if (settings.getCountMode().equals("2")) {
            days = DateUtils.getDaysSince(DateUtils.parseDate(thing.getNextRemindTime()));
        }
           // The sign is dropped so past events also show a positive count; whether the event is
           // past or ahead is shown by the remind-type text.
           days=Math.abs(days);
        // Compares exact milliseconds, so an event earlier today counts as past here before the
        // mode "2" date check below.
        if(DateUtils.parseDate(thing.getNextRemindTime()).getTime()<System.currentTimeMillis()){
            row.setTextViewText(R.id.widget_list_item_remind_type, context.getString(R.string.day_past));
            // an event on today's date still counts as days left
            if (settings.getCountMode().equals("2")) {
                String remindTime=thing.getNextRemindTime();
                String now=DateUtils.toRemindTime(System.currentTimeMillis());
                // Compares both strings with their last 13 characters cut off. This relies on
                // getNextRemindTime using the same format as toRemindTime, and on both being at
                // least 13 characters long; otherwise substring throws.
                if(remindTime.substring(0,remindTime.length()-13).equals(now.substring(0,now.length()-13))){
                    row.setTextViewText(R.id.widget_list_item_remind_type, context.getString(R.string.day_left));
                }
            }
        }else{
            row.setTextViewText(R.id.widget_list_item_remind_type, context.getString(R.string.day_left));
        }
        if (settings.getCountUnit().equals("1")) {
            if(!LocaleUtil.isChinese(AppApplication.getAppContext())){
                row.setTextViewText(R.id.widget_list_item_count_time_label,"D");
            }else {
                row.setTextViewText(R.id.widget_list_item_count_time_label, context.getString(R.string.count_day));
            }
            // Caps the display, so for example 123456 days is shown as "99999".
            if(days<99999)
                row.setTextViewText(R.id.widget_list_item_count_time, String.valueOf(days));
            else
                row.setTextViewText(R.id.widget_list_item_count_time, "99999");

        }else if (settings.getCountUnit().equals("2")) {
            // In unit "2", no day count is shown; the cell shows DateUtils' formatted span from
            // now to the remind time instead.
            row.setTextViewText(R.id.widget_list_item_count_time, DateUtils.formatDuration(new Date(), DateUtils.parseDate(thing.getNextRemindTime())));
        }

        // click on list item
        final Intent fillInIntent = new Intent();
        final Bundle extras = new Bundle();
        // The fill-in intent is merged into the pending intent template set on the collection, so
        // a row click delivers this thing's id.
        extras.putInt("bos.consoar.countdown.BUNDLE_THING_ID", thing.getThingId());
        fillInIntent.putExtras(extras);
        row.setOnClickFillInIntent(R.id.widget_list_item_content, fillInIntent);
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which hold other things after a reload.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions.
        return position;
    }

    @Override
    public void onCreate() {
        // Must come before loadThings, which parses with this Gson.
        gson=new Gson();
        loadThings();
    }

    @Override
    public void onDataSetChanged() {
        // Read before reloading so the rows built after this refresh use the widget's current
        // layout size.
        largeLayout = widgetConfigs.getWidgetInfo(appWidgetId).isLargeLayout();
        loadThings();
    }

    @Override
    public void onDestroy() {

    }

}
