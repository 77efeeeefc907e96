/*
 * Supplies the cards of a stack collection widget, one card per thing, with the same loading path
 * as the list widget. loadThings parses each thing's JSON extras into otherProperty and advances
 * and stores repeating remind times. It then filters out hidden past things and sorts by the
 * chosen mode. getViewAt picks the count shown on each card from the count mode: in mode "1" that
 * is days, or hours when under a day; in mode "2" it is always days. Each card's header is colored
 * with the thing's color. onCreate creates the Gson before the first load, and onDataSetChanged
 * simply reloads.
 */
package bos.consoar.countdown.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;

import java.util.Iterator;
import java.util.List;

import app.data.ThingDao;

import settings.AppSettings;

import com.google.gson.Gson;

import app.util.LocaleUtil;
import app.util.ThingSorter;
import app.util.DateUtils;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private List<Thing> things;
    /**
     * Created in onCreate; loadThings needs it non-null.
     */
    private Gson gson;
    private final int appWidgetId;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public void loadThings() {
        things = ThingDao.getAll();
        for (Thing thing : things) {
            // Every thing gets otherProperty here, which the filter and getViewAt's header color
            // rely on. Only repeating things get a new remind time saved back through
            // ThingDao.update.
            if((thing.otherProperty = gson.fromJson(thing.getOther(), ThingOtherProperty.class)).getRepeatMode()>0) {
                thing.setNextRemindTime(DateUtils.computeNextRemindTime(thing));
                ThingDao.update(thing);
            }
        }
        // Settings are read after the remind-time updates, so the filter below sees the advanced
        // times.
        AppSettings settings=new AppSettings(context);
        if(!settings.isShowPastThings()){
            Iterator<Thing> iterator=things.iterator();
            while(iterator.hasNext()){
                Thing thing=iterator.next();
                // Hides things at least one truncated day past unless their pastShow flag keeps
                // them.
                if(!thing.otherProperty.isPastShow()&&DateUtils.getDaysSince(DateUtils.parseDate(thing.getNextRemindTime()))>=1){
                    iterator.remove();
                }
            }
        }
        // Exactly "1" sorts by order; every other value sorts by remind time.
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
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_stack_item);
        Thing thing = things.get(position);
        row.setTextViewText(R.id.widget_stack_item_thing_name, thing.getThingName());
        AppSettings settings=new AppSettings(context.getApplicationContext());
        // Mode "1" uses daysUntil. Under a day it switches to hours; otherwise it shows days. In
        // the days branch the label is not set and keeps the layout's text.
        if (settings.getCountMode().equals("1")) {
            long days = DateUtils.daysUntil(DateUtils.parseDate(thing.getNextRemindTime()));
            days=Math.abs(days);
            // Past or ahead is decided by exact milliseconds against now; days was made absolute
            // above, so only this text shows the direction.
            if(DateUtils.parseDate(thing.getNextRemindTime()).getTime()<System.currentTimeMillis()){
                row.setTextViewText(R.id.widget_stack_item_remind_type, context.getString(R.string.day_past));
            }else{
                row.setTextViewText(R.id.widget_stack_item_remind_type, context.getString(R.string.day_left));
            }
            // less than a day: show hours instead
            if(days<=0) {
                row.setTextViewText(R.id.widget_stack_item_count_time, String.valueOf(Math.abs(DateUtils.hoursUntil(DateUtils.parseDate(thing.getNextRemindTime())))));
                if(!LocaleUtil.isChinese(AppApplication.getAppContext())){
                    row.setTextViewText(R.id.widget_stack_item_count_time_label, "H");
                }else {
                    row.setTextViewText(R.id.widget_stack_item_count_time_label, AppApplication.getAppContext().getString(R.string.count_hour));
                }
            }else {
                // Counts of 99999 days or more are shown as "99999".
                if(days<99999)
                    row.setTextViewText(R.id.widget_stack_item_count_time, String.valueOf(days));
                else
                    row.setTextViewText(R.id.widget_stack_item_count_time, "99999");
            }
        }else if (settings.getCountMode().equals("2")) {
            // Mode "2" always shows a day count, however small, with no hour fallback.
            long days = DateUtils.getDaysSince(DateUtils.parseDate(thing.getNextRemindTime()));
            days=Math.abs(days);
            if(DateUtils.parseDate(thing.getNextRemindTime()).getTime()<System.currentTimeMillis()){
                row.setTextViewText(R.id.widget_stack_item_remind_type, context.getString(R.string.day_past));
                // an event on today's date still counts as days left
                String remindTime=thing.getNextRemindTime();
                String now=DateUtils.toRemindTime(System.currentTimeMillis());
                // Cuts the last 13 characters from both strings and compares the rest. Both must
                // share toRemindTime's format and be at least 13 characters long, or substring
                // throws.
                if(remindTime.substring(0,remindTime.length()-13).equals(now.substring(0,now.length()-13))){
                    row.setTextViewText(R.id.widget_stack_item_remind_type, context.getString(R.string.day_left));
                }

            }else{
                row.setTextViewText(R.id.widget_stack_item_remind_type, context.getString(R.string.day_left));
            }
            // Unlike mode "1", this branch always sets the day label.
            if (!LocaleUtil.isChinese(context)) {
                row.setTextViewText(R.id.widget_stack_item_count_time_label,"D");
            }else {
                row.setTextViewText(R.id.widget_stack_item_count_time_label, context.getString(R.string.count_day));
            }
            // Same 99999 display cap as mode "1".
            if(days<99999)
                row.setTextViewText(R.id.widget_stack_item_count_time, String.valueOf(days));
            else
                row.setTextViewText(R.id.widget_stack_item_count_time, "99999");

        }
        // Runs for every count mode. If the mode is neither "1" nor "2", only the name, this
        // header color and the click intent are set.
        row.setInt(R.id.widget_stack_item_header, "setBackgroundColor",thing.otherProperty.getColor());
        // click on stack item
        final Intent fillInIntent = new Intent();
        final Bundle extras = new Bundle();
        // The fill-in intent merges into the stack's pending intent template, so tapping a card
        // passes the thing id.
        extras.putInt("bos.consoar.countdown.BUNDLE_THING_ID", thing.getThingId());
        fillInIntent.putExtras(extras);
        row.setOnClickFillInIntent(R.id.widget_stack_item_content, fillInIntent);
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
        // Ids are positions, consistent with hasStableIds returning false.
        return position;
    }

    @Override
    public void onCreate() {
        gson=new Gson();
        loadThings();
    }

    @Override
    public void onDataSetChanged() {
        // Unlike the list widget, no per-widget config is read before reloading.
        loadThings();
    }

    @Override
    public void onDestroy() {

    }

}
