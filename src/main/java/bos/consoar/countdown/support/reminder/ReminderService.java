/*
 * Turns a fired alarm into a notification. doReminderWork runs on the IntentService worker thread
 * and reads the id and type extras; only type "thing" loads data. The id is mapped through
 * ReminderThing to its ReminderCore and Thing, whose name and formatted next remind time become
 * the title and text. A notification is posted only when a ReminderCore was found: through a
 * channel on Android O and later, and with vibration, sound and a light colour on older versions.
 * Afterwards the ReminderCore and ReminderThing rows are deleted.
 */
package bos.consoar.countdown.support.reminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.ReminderCore;
import bos.consoar.countdown.model.ReminderThing;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.support.reminder.core.WakeReminderIntentService;
import bos.consoar.countdown.ui.MainActivity;

import app.data.ReminderCoreDao;
import app.data.ReminderThingDao;
import app.data.ThingDao;

import com.google.gson.Gson;

import app.util.ColorUtil;
import app.util.VersionUtils;
import app.util.DateUtils;

public class ReminderService extends WakeReminderIntentService {
    public ReminderService() {
        super("ReminderService");
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void doReminderWork(Intent intent) {

        // The id extra is looked up as a thing id, matching the thing id OnBootReceiver passes to
        // setAlarm.
        Long id = intent.getExtras().getLong("id");
        String type = intent.getExtras().getString("type");

        // Without a type nothing is posted and no rows are deleted.
        if (type == null) return;

        ReminderCore reminderCore = null;

        // Default title and text, kept when the thing has no name or no next remind time.
        String title = AppApplication.getInstance().getResources().getString(R.string.no_thingname);
        String content = AppApplication.getInstance().getResources().getString(R.string.no_thingdetail);
        ReminderThing rt = ReminderThingDao.findByThingId(String.valueOf(id));

        // Stays 0 unless the thing branch reads a colour; it is used only for the pre-O
        // notification light.
        int color = 0; //记录事项的颜色属性
        if (type.equals("thing")) {
            // Each early return here leaves the reminder rows in place.
            if (rt == null || rt.getReminderId() == null) return;
            if (rt.getThingId() == null) return;

            reminderCore = ReminderCoreDao.findById(rt.getReminderId());
            // From here on, id holds the reminder id, not the thing id, so the request codes and
            // notification ids below come from the reminder.
            id = Long.valueOf(rt.getReminderId());

            Thing thing = ThingDao.findByThingId(rt.getThingId());

            if (thing == null) return;

            if (!TextUtils.isEmpty(thing.getThingName())) {
                title = thing.getThingName();
            }


            if (!TextUtils.isEmpty(thing.getNextRemindTime())) {
                // A calendar type of 1 passes true to formatDate.
                content = DateUtils.formatDate(getApplicationContext(), DateUtils.parseDate(thing.getNextRemindTime()), thing.getCalendarType() == 1);
            }

            Gson parser = new Gson();
            thing.otherProperty = parser.fromJson(thing.getOther(), ThingOtherProperty.class);
            color = thing.otherProperty.getColor();//得到数据库中存的颜色属性
        }


        // For any type other than "thing", reminderCore stays null, so no notification is shown
        // and nothing is deleted.
        if (reminderCore != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Creating a channel with an existing id does not change its importance, so this
                // can run on every reminder. Default importance lets it sound and vibrate.
                String channelID = "reminder_channel_1";
                NotificationChannel notificationChannel = new NotificationChannel(channelID, "reminder", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                mManager.createNotificationChannel(notificationChannel);

                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                Bundle mBundle = new Bundle();
                // rt is non-null here, because reminderCore is only set in the thing branch after
                // rt was checked.
                if (rt.getThingId() != null) {
                    mBundle.putInt("bos.consoar.countdown.BUNDLE_THING_ID", Integer.parseInt(rt.getThingId()));
                    intent1.putExtras(mBundle);
                }

                PendingIntent pendingIntent;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    // The reminder id as request code gives each notification its own
                    // PendingIntent, so a newer reminder does not overwrite its thing id.
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), id.intValue(), intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), id.intValue(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                Notification notify = new Notification.Builder(this, channelID) // 必须设置channelID
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(pendingIntent).build();
                // Long.hashCode of a small id equals the id: reminder 42 gives notification id 42,
                // so each reminder gets its own notification.
                mManager.notify(id.hashCode(), notify);

            } else {
                // Pre-O builder: the light uses the thing's colour at full alpha, 300 ms on and
                // 1000 ms off.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(title)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLights(ColorUtil.withAlpha(color, 1.0), 300, 1000);


                // A vibrate value of 1 adds the pattern 100 ms wait, 250 ms on, 100 ms off, 500 ms
                // on.
                if (reminderCore.getVibrate() == 1) {
                    mBuilder.setVibrate(new long[]{100, 250, 100, 500});
                }

                // A silent value of 0 adds the default sound.
                if (reminderCore.getSilent() == 0) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                }

                if (VersionUtils.isLollipop()) {
                    mBuilder.setColor(Color.WHITE);
                }

                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                Bundle mBundle = new Bundle();
                if (rt.getThingId() != null) {
                    mBundle.putInt("bos.consoar.countdown.BUNDLE_THING_ID", Integer.parseInt(rt.getThingId()));
                    intent1.putExtras(mBundle);
                }

                PendingIntent mPendingIntent;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // The reminder id is again the request code, so notifications for different
                    // reminders keep separate intents.
                    mPendingIntent = PendingIntent.getActivity(getApplicationContext(), id.intValue(),
                            intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                } else {
                    mPendingIntent = PendingIntent.getActivity(getApplicationContext(), id.intValue(),
                            intent1, PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }

                mBuilder.setContentIntent(mPendingIntent);

                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                android.app.Notification notification = mBuilder.build();
                mNotificationManager.notify(id.hashCode(), notification);
            }

            // Both rows are removed after posting, so OnBootReceiver, which rebuilds alarms from
            // ReminderThing rows, will not schedule this reminder again.
            ReminderCoreDao.deleteById(reminderCore.getId());
            ReminderThingDao.deleteById(rt.getId());
        }
    }
}
