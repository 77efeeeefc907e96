/*
 * Hosts a stack widget whose items are supplied by StackWidgetService instead of being built here.
 * Each redraw binds the stack view to that service with the widget id, sets an empty view, and
 * installs a click template that opens MainActivity. The refresh action does not rebuild views; it
 * asks AppWidgetManager to reload the data of every stored stack widget. Lifecycle handling
 * mirrors the one-thing providers: records are created for new ids, unknown or hidden ids are
 * released, and the alarm is cancelled once the store reports no widgets.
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
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.util.LogUtil;
import app.util.WidgetInfoStore;

import bos.consoar.countdown.R;
import bos.consoar.countdown.model.WidgetInfo;
import bos.consoar.countdown.ui.MainActivity;

import java.util.Set;

import alarm.WidgetAlarmScheduler;

public class StackWidgetProvider extends AppWidgetProvider {

    private static final String logTag = StackWidgetProvider.class.getSimpleName();

    private WidgetInfoStore widgetInfoStore;
    private WidgetAlarmScheduler widgetAlarmScheduler;
    /**
     * An instance field here, unlike the static field in the one-thing providers.
     */
    private Set<String> widgetIds;

    /**
     * The service intent carries the widget id and is handed to StackRemoteViewsFactory.
     * empty_view is shown while the adapter has no items.
     */
    private RemoteViews buildViews(Context context, int appWidgetId) {

        Intent intent = new Intent(context, StackWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_stack_layout);
        views.setEmptyView(R.id.stack_view, R.id.empty_view);
        views.setRemoteAdapter(R.id.stack_view, intent);

        return views;
    }

    /**
     * Unlike the one-thing providers, no context is kept, because buildViews only needs the
     * context it is given.
     */
    private void initStores(Context context) {
        
        if(widgetInfoStore == null) {
            widgetInfoStore = WidgetInfoStore.getInstance(context);
        }

        if(widgetAlarmScheduler == null) {
            widgetAlarmScheduler = new WidgetAlarmScheduler(context);
        }

    }

    /**
     * Redraws only records typed WIDGET_TYPE_STACK. Ids come from the store as strings and must
     * parse as ints.
     */
    public void updateAllWidgets(Context context, AppWidgetManager appWidgetManager) {

        widgetIds = widgetInfoStore.getWidgetIds();

        for (String widgetId: widgetIds) {
            int appWidgetId = Integer.parseInt(widgetId);

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

            if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_STACK){

                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {

        LogUtil.log(logTag, "updateAppWidget appWidgetId " + appWidgetId);

        RemoteViews views = buildViews(context, appWidgetId);

        Intent viewIntent = new Intent(context, MainActivity.class);

        PendingIntent viewPendingIntent;

        // A collection click template is mutable so each item's fill-in intent can be merged into
        // it. The widget id as request code keeps each widget's template separate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            viewPendingIntent = PendingIntent.getActivity(context, appWidgetId, viewIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        } else {

            viewPendingIntent = PendingIntent.getActivity(context, appWidgetId, viewIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }

        views.setPendingIntentTemplate(R.id.stack_view, viewPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    /**
     * Removes the records of deleted widgets and cancels the alarm once the store's count is zero.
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
        LogUtil.log(logTag, "StackWidgetProvider onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        LogUtil.log(logTag, "StackWidgetProvider onEnabled");

        widgetAlarmScheduler.scheduleAlarm();
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        initStores(context);

        // Refresh reloads collection data only: notifyAppWidgetViewDataChanged makes the adapter
        // fetch its items again, and the views set in updateWidget stay. EXTRA_APPWIDGET_ID is not
        // read, so every stored stack widget is refreshed.
        if (action.equals("bos.consoar.countdown.WIDGET_REFRESHED")) {

            LogUtil.log(logTag, "StackWidgetProvider INTENT_ACTION_WIDGET_REFRESHED");


            widgetAlarmScheduler.scheduleAlarm();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            widgetIds = widgetInfoStore.getWidgetIds();

            for (String widgetId: widgetIds) {
                int appWidgetId = Integer.parseInt(widgetId);

                WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);

                if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_STACK) {

                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
                }
            }
        }

        super.onReceive(context, intent);
    }

    /**
     * Adds default stack records for unknown ids, releases bound ids with no record or show turned
     * off, and then redraws every stored stack widget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        for (int widgetId: appWidgetIds) {

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(widgetId);

            if (widgetInfo == null){

                widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(widgetId);
                widgetInfo.setWidgetType(WidgetInfo.WIDGET_TYPE_STACK);
                widgetInfo.setShow(true);

                widgetInfoStore.addWidgetInfo(widgetInfo);
            }
        }

        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 1);

        int[] boundWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StackWidgetProvider.class));
        for (int i = 0; i < boundWidgetIds.length; i++) {

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(boundWidgetIds[i]);

            if (widgetInfo == null || !widgetInfo.isShow()) {

                appWidgetHost.deleteAppWidgetId(boundWidgetIds[i]);
            }
        }

        updateAllWidgets(context, appWidgetManager);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
