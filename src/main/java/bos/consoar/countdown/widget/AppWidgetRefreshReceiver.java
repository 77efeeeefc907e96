/*
 * Fans out the app-wide widget refresh broadcast. When an intent with the WIDGET_REFRESHED action
 * arrives, it resends that action once to each of five widget provider classes, and each provider
 * decides for itself how to refresh. Other actions are ignored.
 */
package bos.consoar.countdown.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppWidgetRefreshReceiver extends BroadcastReceiver {
    private static final String TAG = AppWidgetRefreshReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("bos.consoar.countdown.WIDGET_REFRESHED")) {

            //Stack Widget
            Intent stackIntent = new Intent(context, StackWidgetProvider.class);
            // Each intent names its provider class explicitly, so it is delivered to that
            // component, whose onReceive sees the same action string.
            stackIntent.setAction("bos.consoar.countdown.WIDGET_REFRESHED");
            context.sendBroadcast(stackIntent);

            //List Widget
            Intent listIntent = new Intent(context, ListWidgetProvider.class);
            listIntent.setAction("bos.consoar.countdown.WIDGET_REFRESHED");
            context.sendBroadcast(listIntent);

            Intent listTransparentIntent = new Intent(context, ListWidgetTransparentProvider.class);
            listTransparentIntent.setAction("bos.consoar.countdown.WIDGET_REFRESHED");
            context.sendBroadcast(listTransparentIntent);

            //One Thing Widget
            Intent oneThingIntent = new Intent(context, OneThingWidgetProvider.class);
            oneThingIntent.setAction("bos.consoar.countdown.WIDGET_REFRESHED");
            context.sendBroadcast(oneThingIntent);

            //One Thing Widget 4X1
            Intent oneThing4X1Intent = new Intent(context, OneThingWidgetProvider4X1.class);
            oneThing4X1Intent.setAction("bos.consoar.countdown.WIDGET_REFRESHED");
            context.sendBroadcast(oneThing4X1Intent);
        }
    }
}
