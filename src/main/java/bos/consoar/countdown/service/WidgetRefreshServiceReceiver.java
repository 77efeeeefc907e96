/*
 * On any broadcast, re-arms the widget refresh alarm, but only while the store holds at least one
 * widget; with zero widgets nothing is scheduled.
 */
package bos.consoar.countdown.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alarm.WidgetAlarmScheduler;

import app.util.WidgetInfoStore;

public class WidgetRefreshServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WidgetAlarmScheduler alarmScheduler = new WidgetAlarmScheduler(context);
        WidgetInfoStore store = WidgetInfoStore.getInstance(context);
        if (store.getWidgetCount() > 0) {
            alarmScheduler.scheduleAlarm();
        }
    }
}
