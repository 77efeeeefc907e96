package bos.consoar.countdown.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.data.ExportDatabaseTask;

import app.util.LogUtil;

/**
 * Foreground service that starts a fresh export of db_countdown.db to db_countdown_bak.db on every
 * start command, without progress UI, and stops when the export is done.
 */
public class AutoBackupService extends Service {

    private static final String TAG = LogUtil.tagFor(AutoBackupService.class);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * From API 26 a notification must name a channel. Creating a channel whose id already exists
     * does not add a second one.
     */
    public void startAsForeground() {

        String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        String channelName = "my_channel";
        NotificationChannel chan = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setContentTitle("")
                .setContentText("")
                .setAutoCancel(true)
                .build();
        startForeground(1, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // NotificationChannel exists only from API 26. Older versions take a blank Notification
        // under id Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startAsForeground();
        } else {
            startForeground(Integer.MAX_VALUE, new Notification());
        }
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "AutoBackupService Complete");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d(TAG, "AutoBackupService Start");

        // Each start command builds its own task, so repeated starts run separate exports. The
        // service stops once the latest start's export is done.
        ExportDatabaseTask task = new ExportDatabaseTask(getApplicationContext(), "db_countdown.db", "db_countdown_bak.db") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                stopSelf(startId);
            }
        };
        task.setShowProgress(false);
        task.execute();

        // Not restarted after a kill: the next daily alarm starts the next export.
        return START_NOT_STICKY;
    }
}
