/*
 * Draws a home-screen widget for one countdown thing: its name, whether its target time is ahead
 * or past, and a day or hour count. Each broadcast enters onReceive, which first sets up the
 * shared WidgetInfoStore and WidgetAlarmScheduler, handles the app's refresh action itself, and
 * then lets the base class dispatch onUpdate, onDeleted and onEnabled. Every redraw goes through
 * updateWidget, which calls buildViews to read the widget's stored record and its Thing, fill a
 * RemoteViews, and attach a tap intent that opens MainActivity with the thing id. The store holds
 * records of several widget types, so each pass filters on WIDGET_TYPE_ONE_THING.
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
import android.widget.RemoteViews;

import app.data.ThingDao;
import app.util.ColorUtil;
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

import java.util.Set;

import alarm.WidgetAlarmScheduler;

import settings.AppSettings;
import com.google.gson.Gson;

public class OneThingWidgetProvider extends AppWidgetProvider {

    private static final String logTag = OneThingWidgetProvider.class.getSimpleName();

    /**
     * Assigned in initStores on each broadcast and read by buildViews for string resources, so it
     * is null until initStores has run.
     */
    private Context appContext;
    private WidgetInfoStore widgetInfoStore;
    private WidgetAlarmScheduler widgetAlarmScheduler;
    private static Set<String> widgetIds = null;

    /**
     * Builds one widget's views from its stored record. A record without a thing id yields the
     * bare layout, and a missing thing yields a placeholder. Rendering can write to the database,
     * because a repeating thing's next remind time is recomputed and saved before anything is
     * read.
     */
    private RemoteViews buildViews(Context context, int appWidgetId) {

        Gson jsonParser = new Gson();
        WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_one_thing);

        // A record newly created in onUpdate has no thing id yet, so the widget stays as the
        // layout defines it until a thing is chosen.
        if (widgetInfo == null || widgetInfo.getThingId() == null) {
            return views;
        }

        //query thing detail
        Thing thing = ThingDao.findByThingId(widgetInfo.getThingId());

        // The thing no longer exists, so the widget shows the deleted text with a zero count and
        // the left label instead of failing.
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

        //repeat
        if (otherProperty.getRepeatMode() > 0) {
            thing.setNextRemindTime(DateUtils.computeNextRemindTime(thing));
            ThingDao.update(thing);
        }

        views.setTextViewText(R.id.widget_onething_thing_name, thing.getThingName());

        // Names longer than four characters get the smaller size: "Birthday" (8 characters) gets
        // 10 and "Exam" (4) gets 14.
        if (thing.getThingName().length() > 4) {
            views.setFloat(R.id.widget_onething_thing_name, "setTextSize", 10);
        } else {
            views.setFloat(R.id.widget_onething_thing_name, "setTextSize", 14);
        }

        AppSettings appSettings = new AppSettings(appContext.getApplicationContext());
        // Mode "1" counts with daysUntil and falls back to hours when that is zero; mode "2"
        // counts calendar days. Any other value leaves the remind type and count as the layout has
        // them.
        if (appSettings.getCountMode().equals("1")) {

            // The sign is dropped, so past and future give the same number. Whether the target is
            // past or left is decided separately by comparing the raw time with now in
            // milliseconds.
            long countDownDay = Math.abs(DateUtils.daysUntil(DateUtils.parseDate(thing.getNextRemindTime())));

            if (DateUtils.parseDate(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()){

                views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_past));

            } else {

                views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_left));
            }

            // After Math.abs this is true only for zero. The count then comes from hoursUntil,
            // also made positive, so a result of -5 shows as "5".
            if (countDownDay <= 0) {

                views.setTextViewText(R.id.widget_onething_count_time, String.valueOf(Math.abs(DateUtils.hoursUntil(DateUtils.parseDate(thing.getNextRemindTime())))));

                // Non-Chinese locales get a literal "H" and Chinese locales the count_hour
                // resource.
                if (!LocaleUtil.isChinese(AppApplication.getAppContext())) {

                    views.setTextViewText(R.id.widget_onething_count_time_label, "H");

                } else {

                    views.setTextViewText(R.id.widget_onething_count_time_label, AppApplication.getAppContext().getString(R.string.count_hour));
                }
            } else if (countDownDay < 99999){

                // Counts below 99999 show as they are; from 99999 upward the fixed text "99999" is
                // shown, so 123456 days reads 99999.
                views.setTextViewText(R.id.widget_onething_count_time, String.valueOf(countDownDay));

            } else {

                views.setTextViewText(R.id.widget_onething_count_time, "99999");
            }

        } else if (appSettings.getCountMode().equals("2")) {

            // Calendar-day count, widened to long before the sign is dropped. As in mode "1", past
            // or left comes from the raw time comparison.
            long countDownDay = Math.abs((long)DateUtils.calendarDaysUntil(DateUtils.parseDate(thing.getNextRemindTime())));

            if (DateUtils.parseDate(thing.getNextRemindTime()).getTime() < System.currentTimeMillis()){

                views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_past));

                // Dropping the last 13 characters of both toRemindTime strings compares only
                // their leading parts. Both strings must share one layout and be at least 13
                // characters long, or substring throws.
                String alarmDate = thing.getNextRemindTime();
                String currentDate = DateUtils.toRemindTime(System.currentTimeMillis());

                // same day as today still counts as "left"
                if (alarmDate.substring(0, alarmDate.length() - 13).equals(currentDate.substring(0, currentDate.length() - 13))) {

                    views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_left));
                }
            } else {

                views.setTextViewText(R.id.widget_onething_remind_type, appContext.getString(R.string.day_left));
            }

            // Mode "2" always labels the number as days and has no hour fallback, so a target
            // later today shows its calendar-day count.
            if (!LocaleUtil.isChinese(appContext)) {

                views.setTextViewText(R.id.widget_onething_count_time_label, "D");

            } else {

                views.setTextViewText(R.id.widget_onething_count_time_label, appContext.getString(R.string.count_day));
            }

            if (countDownDay < 99999) {

                views.setTextViewText(R.id.widget_onething_count_time, String.valueOf(countDownDay));

            } else {

                views.setTextViewText(R.id.widget_onething_count_time, "99999");
            }
        }

        // The header takes the thing's color passed through ColorUtil.withAlpha with 0.87. The
        // transparent branch runs after this, so its transparent header replaces this color.
        views.setInt(R.id.widget_onething_header, "setBackgroundColor", ColorUtil.withAlpha(thing.otherProperty.getColor(), 0.87));

        // Transparent widgets clear both backgrounds and switch all four text views to the
        // record's font color.
        if (widgetInfo.isTransparent()){

            views.setInt(R.id.widget_onething_header, "setBackgroundColor", Color.TRANSPARENT);
            views.setInt(R.id.widget_onething_content, "setBackgroundColor", Color.TRANSPARENT);
            views.setInt(R.id.widget_onething_thing_name, "setTextColor", widgetInfo.getFontColor());
            views.setInt(R.id.widget_onething_remind_type, "setTextColor", widgetInfo.getFontColor());
            views.setInt(R.id.widget_onething_count_time, "setTextColor", widgetInfo.getFontColor());
            views.setInt(R.id.widget_onething_count_time_label, "setTextColor", widgetInfo.getFontColor());
        }
        return views;
    }

    /**
     * Fills the instance fields. The null checks only save work within one receiver object,
     * because a manifest-declared receiver gets a new instance for each broadcast.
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
     * Reloads the id set from the store and redraws only records of this provider's type. Ids are
     * stored as strings and must parse as ints.
     */
    public void updateAllWidgets(Context context, AppWidgetManager appWidgetManager) {

        widgetIds = widgetInfoStore.getWidgetIds();

        for(String widgetId: widgetIds) {
            int appWidgetId = Integer.parseInt(widgetId);

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

            if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_ONE_THING) {

                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * Rebuilds one widget and hands its whole RemoteViews to AppWidgetManager, replacing what was
     * shown.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {

        LogUtil.log(logTag, "updateAppWidget appWidgetId " + appWidgetId);

        RemoteViews views = buildViews(context, appWidgetId);

        WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

        Intent intent = new Intent(context, MainActivity.class);

        Bundle bundle = new Bundle();
        // Without a thing id the intent carries no extra and just opens MainActivity. A stored id
        // must be numeric for parseInt.
        if (widgetInfo != null && widgetInfo.getThingId() != null) {

            bundle.putInt("bos.consoar.countdown.BUNDLE_THING_ID", Integer.parseInt(widgetInfo.getThingId()));
            intent.putExtras(bundle);
        }

        PendingIntent appIntent;

        // FLAG_IMMUTABLE exists from API 23, so older devices use the flag-free form. The widget
        // id is the request code, which gives each widget its own PendingIntent. Extras do not
        // make PendingIntents distinct, so a shared code with FLAG_UPDATE_CURRENT would overwrite
        // the thing ids of other widgets.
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
     * Resizing triggers no redraw; the widget keeps its last views.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    /**
     * Drops the stored records of the removed widgets. The scheduler's alarm is cancelled only
     * once the store's widget count reaches zero, so it keeps running while any stored widget
     * remains.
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
        LogUtil.log(logTag, "OneThingWidgetProvider onDisabled");
        super.onDisabled(context);
    }

    /**
     * The base class sends this for the first widget of this provider; here it starts the
     * scheduler's alarm.
     */
    @Override
    public void onEnabled(Context context) {
        LogUtil.log(logTag, "OneThingWidgetProvider onEnabled");

        widgetAlarmScheduler.scheduleAlarm();
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // This must precede super.onReceive, which dispatches to onUpdate, onDeleted and
        // onEnabled. Those callbacks use widgetInfoStore and widgetAlarmScheduler without a null check.
        initStores(context);

        // The app's refresh broadcast reschedules the alarm. It then redraws the widget named in
        // EXTRA_APPWIDGET_ID, or every one-thing widget when no id is given.
        if (action.equals("bos.consoar.countdown.WIDGET_REFRESHED")) {

            LogUtil.log(logTag, "OneThingWidgetProvider INTENT_ACTION_WIDGET_REFRESHED");

            widgetAlarmScheduler.scheduleAlarm();

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

                // An id whose record has another widget type is left alone here.
                if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_ONE_THING) {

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
     * Gives unknown ids a default record, releases bound ids that have no record or are hidden,
     * and then redraws every record of this type.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        for (int widgetId: appWidgetIds) {

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(widgetId);

            if (widgetInfo == null){

                widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(widgetId);
                widgetInfo.setWidgetType(WidgetInfo.WIDGET_TYPE_ONE_THING);
                // A fresh record is visible and has no thing, so buildViews returns the plain
                // layout for it.
                widgetInfo.setShow(true);

                widgetInfoStore.addWidgetInfo(widgetInfo);
            }
        }

        // Ids given a record in the loop above pass the check below. Only bound ids with no
        // record, or with show turned off, are released through deleteAppWidgetId.
        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 1);

        int[] boundWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, OneThingWidgetProvider.class));
        for (int i = 0; i < boundWidgetIds.length; i++) {

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(boundWidgetIds[i]);

            if (widgetInfo == null || !widgetInfo.isShow()) {

                appWidgetHost.deleteAppWidgetId(boundWidgetIds[i]);
            }
        }

        // Redraws from the store rather than from appWidgetIds, so widgets not named in this call
        // are refreshed too.
        updateAllWidgets(context, appWidgetManager);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


}
