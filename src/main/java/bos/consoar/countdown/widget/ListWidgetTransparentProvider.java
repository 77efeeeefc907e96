/*
 * Runs the see-through variant of the list widget, following ListWidgetProvider step for step. It
 * builds its views from the transparent layout and acts only on WidgetInfo records typed
 * WIDGET_TYPE_LIST_TRANSPARENT, while the rows still come from the shared ListWidgetService.
 * onUpdate adds missing records and prunes host ids without a shown record. The refresh action
 * re-arms the alarm and marks the adapters stale, and onDeleted cancels the alarm once the store
 * is empty. onReceive prepares the store and scheduler before the base class dispatches to the
 * lifecycle callbacks.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import bos.consoar.countdown.R;
import bos.consoar.countdown.model.WidgetInfo;
import bos.consoar.countdown.ui.MainActivity;
import bos.consoar.countdown.ui.activity.NewThingActivity;

import java.util.Set;

import alarm.WidgetAlarmScheduler;

import app.util.LogUtil;
import app.util.WidgetInfoStore;

public class ListWidgetTransparentProvider extends AppWidgetProvider {

    private static final String TAG = ListWidgetTransparentProvider.class.getSimpleName();
    /**
     * Holds the store's ids as strings; each full pass reloads it and parses every entry back to
     * an int.
     */
    private Set<String> widgetIds;
    /**
     * Created on demand in initDependencies; the callbacks dereference it directly, relying on
     * onReceive having run that first.
     */
    private WidgetInfoStore widgetInfoStore;

    private WidgetAlarmScheduler widgetAlarmScheduler;

    // Whether or not to show the "large" layout
    boolean largeLayout = true;

    /**
     * Visits every stored id but rebuilds only transparent-list widgets, so records of other types
     * sharing the store are left alone.
     */
    public void updateAllWidgets(Context context, AppWidgetManager appWidgetManager) {
        widgetIds = widgetInfoStore.getWidgetIds();

        for (String widgetIdStr : widgetIds) {
            int widgetId = Integer.parseInt(widgetIdStr);

            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(widgetId);
            if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_LIST_TRANSPARENT) {
                updateWidget(context, appWidgetManager, widgetId);
            }
        }
    }

    private RemoteViews createRemoteViews(Context context, int appWidgetId) {
        // Specify the service to provide data for the collection widget.
        Intent intent = new Intent(context, ListWidgetService.class);
        // The service hands this intent to the factory it creates, which is how a factory learns
        // which widget it serves.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Extras alone don't tell service intents apart, so each widget gets its own data uri and
        // with it its own factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Only the layout differs from the plain list widget; the list, empty-view and add-button
        // ids are the same.
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_layout_transparent);
        rv.setEmptyView(R.id.list_view, R.id.empty_view);

        rv.setRemoteAdapter(R.id.list_view, intent);

        return rv;
    }

    private void initDependencies(Context context) {
        if (widgetInfoStore == null) {
            widgetInfoStore = WidgetInfoStore.getInstance(context);
        }

        if (widgetAlarmScheduler == null) {
            widgetAlarmScheduler = new WidgetAlarmScheduler(context);
        }
    }

    /**
     * Each call replaces the widget's entire view tree, so the adapter, the row template and the
     * add button are all set again every time.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        LogUtil.log(TAG, "updateAppWidget appWidgetId " + appWidgetId);

        final RemoteViews rv = createRemoteViews(context, appWidgetId);

        // Tapping a list item opens the main activity.
        Intent clickIntent = new Intent(context, MainActivity.class);
        // The widget id as request code keeps one PendingIntent per widget. The two intents share
        // that code but target different activities, so neither replaces the other. The click
        // template is mutable, or the rows' fill-in thing ids are dropped.
        PendingIntent clickPendingIntentTemplate = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) ? PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.list_view, clickPendingIntentTemplate);

        Intent addThingIntent = new Intent(context, NewThingActivity.class);
        addThingIntent.putExtra("WIDGET_OPEN_FLAG", true);

        // The add button takes no fill-in, so from M on its PendingIntent is immutable; older
        // versions get FLAG_UPDATE_CURRENT alone.
        PendingIntent addThingPendingIntentTemplate = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) ? PendingIntent.getActivity(context, appWidgetId, addThingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, appWidgetId, addThingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        rv.setOnClickPendingIntent(R.id.add_thing, addThingPendingIntentTemplate);

        // Tell the AppWidgetManager to perform an update on the current app
        // widget.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Runs before any branch or dispatch, since every callback below uses the store and
        // scheduler unguarded.
        initDependencies(context);

        if (action.equals("bos.consoar.countdown.WIDGET_REFRESHED")) {
            LogUtil.log(TAG, "ListWidgetProvider INTENT_ACTION_WIDGET_REFRESHED");

            // Keeps the periodic alarm armed on each refresh; the loop then only invalidates
            // adapter data and does not rebuild the widget views.
            widgetAlarmScheduler.scheduleAlarm();

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

            widgetIds = widgetInfoStore.getWidgetIds();

            for (String widgetIdStr : widgetIds) {
                int widgetId = Integer.parseInt(widgetIdStr);

                WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(widgetId);
                if (widgetInfo != null && widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_LIST_TRANSPARENT) {
                    mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view);
                }
            }
        }

        // Standard widget actions reach onUpdate, onDeleted, onEnabled and the rest through this
        // call; the refresh action needs nothing more from the base class.
        super.onReceive(context, intent);
    }

    /**
     * Uses only the minimum width, in dp: a 200 dp minimum selects the large layout and 120 dp the
     * small one, and the choice is saved on the widget's record.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Wide enough widgets use the large layout.
        largeLayout = (minWidth >= 152);

        // A record must exist for this id or the following call throws.
        WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(appWidgetId);
        widgetInfo.setLargeLayout(largeLayout);
        widgetInfoStore.save();

        if (widgetInfo.getWidgetType() == WidgetInfo.WIDGET_TYPE_LIST_TRANSPARENT) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each deleted id loses its record; when the store then counts zero widgets, the shared
        // alarm is cancelled.
        for (int appWidgetId : appWidgetIds) {
            widgetInfoStore.deleteWidgetInfo(appWidgetId);
        }

        if (widgetInfoStore.getWidgetCount() == 0) {
            widgetAlarmScheduler.cancelAlarm();
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
       LogUtil.log(TAG, "ListWidgetProvider onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
       LogUtil.log(TAG, "ListWidgetProvider onEnabled");
        // Called for the first widget of this provider; onReceive has already created the
        // scheduler by the time the base class dispatches here.
        widgetAlarmScheduler.scheduleAlarm();
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Ids without a record get a shown, transparent-type one; existing records are left
        // untouched.
        for ( int appWidgetId :  appWidgetIds) {
            if (widgetInfoStore.getWidgetInfo(appWidgetId) == null) {
                WidgetInfo widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(appWidgetId);
                widgetInfo.setWidgetType(WidgetInfo.WIDGET_TYPE_LIST_TRANSPARENT);
                widgetInfo.setShow(true);
                widgetInfoStore.addWidgetInfo(widgetInfo);
            }
        }

        //cleanup invalid widgets
        AppWidgetHost appWidgetHost =  new AppWidgetHost(context, 1);
        int[] allWidgets = appWidgetManager.getAppWidgetIds(new ComponentName(context, ListWidgetTransparentProvider.class));

        // Scans all ids the manager binds to this provider. Batch ids all have records by now, so
        // a missing record or a hidden one marks an id outside the batch, whose host id is then
        // deleted.
        for (int i = 0; i < allWidgets.length; i++) {
            WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(allWidgets[i]);
            if (widgetInfo == null || !widgetInfo.isShow()) {
                appWidgetHost.deleteAppWidgetId(allWidgets[i]);
            }
        }

        updateAllWidgets(context, appWidgetManager);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
