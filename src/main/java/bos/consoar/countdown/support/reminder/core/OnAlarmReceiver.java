/*
 * Receives the alarm broadcast, takes the shared wake lock and passes the id and optional type
 * extras to ReminderService, started as a foreground service on Android O and later.
 * WakeReminderIntentService releases the lock once the intent is handled.
 */
package bos.consoar.countdown.support.reminder.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bos.consoar.countdown.support.reminder.ReminderService;

public class OnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getExtras().getLong("id");
        String type = intent.getExtras().getString("type");

        WakeReminderIntentService.acquireWakeLock(context);

        Intent serviceIntent = new Intent(context, ReminderService.class);
        serviceIntent.putExtra("id", id);

        if (type != null) {
            serviceIntent.putExtra("type", type);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
