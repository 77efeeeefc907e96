package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import bos.consoar.countdown.support.reminder.core.OnAlarmReceiver;

/**
 * Sets the alarm of a reminder: at the given time OnAlarmReceiver gets the id and type, and starts
 * ReminderService. One pending alarm per id; setting it again replaces it, and cancelAlarm removes it.
 */
public class AlarmScheduler {

    private final Context context;
    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarm(long id, String type, Calendar when) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent(id, type));
    }

    /** Removes the pending alarm that setAlarm set for the id. */
    public void cancelAlarm(long id, String type) {
        alarmManager.cancel(pendingIntent(id, type));
    }

    private PendingIntent pendingIntent(long id, String type) {
        Intent intent = new Intent(context, OnAlarmReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
