/*
 * Draws a wide one-thing countdown widget showing the thing's name, its formatted target date,
 * past or left, and either a day count with a unit label or a formatted duration. Control flows as
 * in the other one-thing provider: onReceive sets up the store and alarm scheduler, handles the
 * refresh action and hands off to the base class, and every redraw goes through updateWidget and
 * buildViews. Text colors come from the thing's color unless the widget is transparent. The count
 * unit setting decides whether the label is shown and what the number is. Only records typed
 * WIDGET_TYPE_ONE_THING_4x1 are drawn here.
 */
package bos.consoar.countdown.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.data.ThingDao;
import app.util.DateUtils;
import app.util.LocaleUtil;
import app.util.LogUtil;
import app.util.WidgetInfoStore;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.model.WidgetInfo;
import bos.consoar.countdown.ui.MainActivity;

import java.util.Date;
import java.util.Set;

import alarm.WidgetAlarmScheduler;

import settings.AppSettings;
import com.google.gson.Gson;

public class OneThingWidgetProvider4X1 extends AppWidgetProvider {

    private static final String logTag = OneThingWidgetProvider4X1.class.getSimpleName();

    /**
     * Assigned in initStores on every broadcast. buildViews reads strings and settings through it.
     */
    private Context appContext;
    private WidgetInfoStore widgetInfoStore;
    private WidgetAlarmScheduler widgetAlarmScheduler;
    
    private static Set<String> widgetIds = null;

    /**
     * Returns the bare layout when there is no thing id and a deleted placeholder when there is no
     * thing. Otherwise it may save a recomputed remind time for a repeating thing before reading
     * any time, and it computes the count once for both count modes.
     */
    private RemoteViews buildViews(Context context, int appWidgetId) {

        Gson jsonParser = new Gson();
        WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_one_thing_4x1);

        if (widgetInfo == null || widgetInfo.getThingId() == null) {
            return views;
        }

        //query thing detail
        Thing thing = ThingDao.findByThingId(widgetInfo.getThingId());

        if (thing == null) {

            views.setTextViewText(R.id.widget_onething_thing_name, appContext.getString(R.string.thing_deleted));
            views.setFloat(R.id.widget_onething_thing_name, "setTextSize", 10);
            views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_left));
            views.setTextViewText(R.id.widget_onething_count_time, "0");
            return views;
        }

        //json parse other property
        ThingOtherProperty otherProperty = jsonParser.fromJson(thing.getOther(), ThingOtherProperty.class);
        thing.otherProperty = otherProperty;
        AppSettings appSettings = new AppSettings(appContext.getApplicationContext());

        //repeat
        if (otherProperty.getRepeatMode() > 0) {
            thing.setNextRemindTime(DateUtils.computeNextRemindTime(thing));
            ThingDao.update(thing);
        }

        // The thing's color is set first. The transparent branch then overrides the same three
        // views with the font color, and reversing the order would lose that override.
        views.setInt(R.id.widget_onething_remind_type, "setTextColor", thing.otherProperty.getColor());
        views.setInt(R.id.widget_onething_count_time, "setTextColor", thing.otherProperty.getColor());
        views.setInt(R.id.widget_onething_count_time_label, "setTextColor", thing.otherProperty.getColor());
        
        if (widgetInfo.isTransparent()){

            views.setInt(R.id.widget_onething_content, "setBackgroundColor", Color.TRANSPARENT);
            views.setInt(R.id.widget_onething_remind_type, "setTextColor", widgetInfo.getFontColor());
            views.setInt(R.id.widget_onething_count_time, "setTextColor", widgetInfo.getFontColor());
            views.setInt(R.id.widget_onething_count_time_label, "setTextColor", widgetInfo.getFontColor());
        }

        // Unit "1" shows the day label. Unit "2" hides it because a duration string replaces the
        // number. Any other value keeps the layout's visibility.
        if (appSettings.getCountUnit().equals("1")){

            views.setInt(R.id.widget_onething_count_time_label, "setVisibility", View.VISIBLE);

        } else if (appSettings.getCountUnit().equals("2")){

            views.setInt(R.id.widget_onething_count_time_label, "setVisibility", View.GONE);
        }

        views.setTextViewText(R.id.widget_onething_thing_name, thing.getThingName());


        // A calendarType of 1 is passed to formatDate as true.
        views.setTextViewText(R.id.widget_onething_thing_time, DateUtils.formatDate(AppApplication.getInstance(), DateUtils.parseDate(thing.getNextRemindTime()), thing.getCalendarType() == 1));

        // Stays 0 when the count mode is neither "1" nor "2", so with unit "1" such a setting
        // shows 0.
        long countDownDay = 0;

        if (appSettings.getCountMode().equals("1")) {

            countDownDay = DateUtils.daysUntil(DateUtils.parseDate(thing.getNextRemindTime()));

        } else if (appSettings.getCountMode().equals("2")) {

            countDownDay = DateUtils.calendarDaysUntil(DateUtils.parseDate(thing.getNextRemindTime()));
        }

        // The sign is dropped once for both modes, and past or left comes from the raw time
        // comparison below. Unlike OneThingWidgetProvider, a zero count shows 0 rather than
        // switching to hours.
        countDownDay = Math.abs(countDownDay);

        if (DateUtils.parseDate(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()){

            views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_past));

            // The same-day override applies only in calendar-day mode; in mode "1" a past time
            // keeps day_past.
            if (appSettings.getCountMode().equals("2")) {

                String alarmDate = thing.getNextRemindTime();
                String currentDate = DateUtils.toRemindTime(System.currentTimeMillis());

                // same day as today still counts as "left"
                if (alarmDate.substring(0, alarmDate.length() - 13).equals(currentDate.substring(0, currentDate.length() - 13))) {

                    views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_left));
                }
            }
        } else {

            views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_left));
        }

        // Unit "1" writes the day count, capped so that 123456 reads "99999". Unit "2" writes
        // formatDuration from now to the target and ignores countDownDay.
        if (appSettings.getCountUnit().equals("1")) {

            // Non-Chinese locales get a literal "D" and Chinese locales the count_day resource.
            if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {

                views.setTextViewText(R.id.widget_onething_count_time_label, "D");

            } else {

                views.setTextViewText(R.id.widget_onething_count_time_label, appContext.getString(R.string.count_day));
            }

            if (countDownDay < 99999) {

                views.setTextViewText(R.id.widget_onething_count_time, String.valueOf(countDownDay));

            } else {

                views.setTextViewText(R.id.widget_onething_count_time, "99999");
            }

        } else if (appSettings.getCountUnit().equals("2")) {

            views.setTextViewText(R.id.widget_onething_count_time, DateUtils.formatDuration(new Date(), DateUtils.parseDate(thing.getNextRemindTime())));
        }

        return views;
    }

    /**
     * Sets the instance fields. The null checks only matter within one receiver object, which
     * handles a single broadcast.
     */
    private void initStores(Context context) {
        appContext = context;
        if (widgetInfoStore == null) {
            widgetInfoStore = WidgetInfoStore.getInstance(context);
        }

        if(widgetAlarmScheduler == null) {
            widgetAlarmScheduler = new WidgetAlarmScheduler(context);
        }
    }

    /**
     * Reloads ids from the shared store and redraws only WIDGET_TYPE_ONE_THING_4x1 records,
     * skipping records of other widget types.
     */
    public void updateAllWidgets(Context context, AppWidgetManager appWidgetManager) {

        widgetIds = widgetInfoStore.getWidgetIds();

        for (String widgetId: widgetIds) {
            int appWidgetId = Integer.parseInt(widgetId);

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

            if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_ONE_THING_4x1){

                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {

        LogUtil.log(logTag, "updateAppWidget appWidgetId " + appWidgetId);

        RemoteViews views = buildViews(context, appWidgetId);
        WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

        Intent intent = new Intent(context, MainActivity.class);

        Bundle bundle = new Bundle();
        // The extra is added only when a thing is set, and a stored thing id must be numeric for
        // parseInt.
        if (widgetInfo != null && widgetInfo.getThingId() != null) {

            bundle.putInt("bos.consoar.countdown.BUNDLE_THING_ID", Integer.parseInt(widgetInfo.getThingId()));
            intent.putExtras(bundle);
        }

        PendingIntent appIntent;

        // Using the widget id as the request code keeps one PendingIntent per widget, so
        // FLAG_UPDATE_CURRENT only refreshes that widget's own thing id. FLAG_IMMUTABLE is used
        // from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            appIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {

            appIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }

        views.setOnClickPendingIntent(R.id.widget_onething_content, appIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Resizing does not rebuild the views.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    /**
     * Removes the records of deleted widgets and cancels the alarm once the store counts no
     * widgets.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        for (int i = 0; i < appWidgetIds.length; i++) {

            widgetInfoStore.deleteWidgetInfo(appWidgetIds[i]);
        }
        
        if (widgetInfoStore.getWidgetCount() == 0){

            widgetAlarmScheduler.cancelAlarm();
        }
        
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.log(logTag, "OneThingWidgetProvider4X1 onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        LogUtil.log(logTag, "OneThingWidgetProvider4X1 onEnabled");

        // Starts the scheduler's alarm when the first widget of this provider appears.
        widgetAlarmScheduler.scheduleAlarm();
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // Runs before the refresh branch and before super.onReceive, because both use these fields
        // and appContext directly.
        initStores(context);

        // Reschedules the alarm, then redraws the widget named in the extra if it is of this type,
        // or all widgets of this type when no id is given.
        if (action.equals("bos.consoar.countdown.WIDGET_REFRESHED")) {

            LogUtil.log(logTag, "OneThingWidgetProvider4X1 INTENT_ACTION_WIDGET_REFRESHED");


            widgetAlarmScheduler.scheduleAlarm();

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

                if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_ONE_THING_4x1) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                    updateWidget(context, appWidgetManager, appWidgetId);
                }

            } else {

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                updateAllWidgets(context, appWidgetManager);
            }
        }

        super.onReceive(context, intent);
    }

    /**
     * Creates default 4x1 records for unknown ids, releases bound ids with no record or show
     * turned off, and then redraws every stored widget of this type.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        for (int widgetId: appWidgetIds) {

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(widgetId);

            if (widgetInfo == null){

                widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(widgetId);
                widgetInfo.setWidgetType(WidgetInfo.WIDGET_TYPE_ONE_THING_4x1);
                widgetInfo.setShow(true);

                widgetInfoStore.addWidgetInfo(widgetInfo);
            }
        }

        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 1);

        int[] boundWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, OneThingWidgetProvider4X1.class));

        for (int i = 0; i < boundWidgetIds.length; i++) {

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(boundWidgetIds[i]);

            if (widgetInfo == null || !widgetInfo.isShow()) {

                appWidgetHost.deleteAppWidgetId(boundWidgetIds[i]);
            }
        }

        // Draws from the store, so widgets missing from appWidgetIds are refreshed as well.
        updateAllWidgets(context, appWidgetManager);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
