/*
 * Base for services that must keep the CPU awake while handling an alarm. One process-wide,
 * reference-counted partial wake lock is acquired by the alarm receiver before the service starts.
 * It is released after each doReminderWork call, even if that call throws. onCreate puts the
 * service in the foreground, as startForegroundService requires; on O and later this uses an empty
 * notification on its own channel. Subclasses supply only doReminderWork.
 */
package bos.consoar.countdown.support.reminder.core;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

public abstract class WakeReminderIntentService extends IntentService {


    /**
     * Static, so OnAlarmReceiver and the service share one lock instance within the process.
     */
    private static PowerManager.WakeLock wakeLock;

    public WakeReminderIntentService(String name) {
        super(name);
    }

    public static void acquireWakeLock(Context context) {
        getWakeLock(context).acquire();
    }

    /**
     * Synchronized so concurrent first calls create only one lock.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bos.consoar.countdown.reminder.Static");
            // Reference counting means each acquire needs one release: two alarms acquire twice,
            // and the lock is held until both intents are handled.
            wakeLock.setReferenceCounted(true);
        }

        return wakeLock;
    }


    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doReminderWork(intent);
        } finally {
            // Releases the same static lock the receiver acquired for this intent.
            getWakeLock(this).release();
        }
    }

    public abstract void doReminderWork(Intent intent);


    public void startAsForeground(){
        NotificationChannel channel = new NotificationChannel("my_channel_01","my_channel", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this,channel.getId())
                .setContentTitle("")
                .setContentText("")
                .setAutoCancel(true)
                .build();
        // Integer.MAX_VALUE is the id of the foreground notification.
        startForeground(Integer.MAX_VALUE,notification);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startAsForeground();
        } else {
            // Before O, the service goes foreground with a blank Notification and no channel.
            startForeground(Integer.MAX_VALUE, new Notification());
        }
    }
}
