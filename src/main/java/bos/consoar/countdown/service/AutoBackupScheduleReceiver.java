/*
 * Registers and cancels one daily repeating alarm that broadcasts to
 * AutoBackupStartServiceReceiver. Both static methods build the PendingIntent from the same target
 * class and request code 0, so cancelSchedule matches and removes the alarm that scheduleDaily
 * set.
 */
package bos.consoar.countdown.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import prefs.AutoBackupSetting;

/**
 * On each broadcast, re-registers the daily backup alarm, but only while the auto-backup setting
 * reports it enabled.
 */
public class AutoBackupScheduleReceiver extends BroadcastReceiver {

    public static void cancelSchedule(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AutoBackupStartServiceReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }

    public static void scheduleDaily(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent backupServiceIntent = new Intent(context, AutoBackupStartServiceReceiver.class);
        // FLAG_CANCEL_CURRENT drops an earlier matching PendingIntent, so repeated calls leave one
        // registration.
        PendingIntent backupServicePendingIntent = PendingIntent.getBroadcast(context, 0, backupServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The first trigger is 00:19:00.000 of the current day; when called at 10:00 that time has
        // already passed, so AlarmManager fires soon after registering and then every 24 hours.
        Calendar nextAlarm = Calendar.getInstance();
        nextAlarm.set(Calendar.HOUR_OF_DAY, 0);
        nextAlarm.set(Calendar.MINUTE, 19);
        nextAlarm.set(Calendar.SECOND, 0);
        nextAlarm.set(Calendar.MILLISECOND, 0);

        // RTC alarms do not wake a sleeping device; the broadcast is delivered when it next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, nextAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, backupServicePendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AutoBackupSetting autoBackupSetting = new AutoBackupSetting(context);
        if (autoBackupSetting.isEnabled()) {
            scheduleDaily(context);
        }
    }
}
