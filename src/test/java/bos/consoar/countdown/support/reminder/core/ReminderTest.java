/*
 * Drives the reminder path end to end under Robolectric: a thing is stored, its alarm is set
 * through the main screen's detail dialog, the scheduled alarm's intent is fired through
 * OnAlarmReceiver, and the ReminderService it starts is run until it posts a notification. thing()
 * writes a Thing due at the shared due time, link() writes a ReminderCore row plus the
 * ReminderThing row joining it to a thing, and fire() plays the receiver-to-service hand-off the
 * system would perform. Each test starts from a fresh database through the @Before reset. Every
 * time is compared against the one due field, so a stored remind time and a scheduled trigger time
 * must agree to the millisecond.
 */
package bos.consoar.countdown.support.reminder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.CountdownDbHelper;
import app.data.ReminderCoreDao;
import app.data.ReminderThingDao;
import app.data.ThingDao;
import app.util.DateUtils;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.ReminderCore;
import bos.consoar.countdown.model.ReminderThing;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.support.reminder.ReminderService;
import bos.consoar.countdown.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both managers are fetched from the application context so their shadows can be asked what
     * the code scheduled and posted.
     */
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Now truncated to the whole minute, plus three days counted in minutes (3 * 24 * 60 = 4320),
     * then turned back to milliseconds. For example, 10:15:42.500 becomes 10:15:00.000 three days
     * later. Being a whole minute, the value has no seconds or milliseconds that the round trip
     * through the remind-time string could change.
     */
    private final long due = (System.currentTimeMillis() / 60000 + 3 * 24 * 60) * 60000;

    @Before
    public void freshDatabase() {
        CountdownDbHelper.resetInstance(); // the helper is static: without this it keeps an earlier test's file
    }

    /**
     * Stores a thing due at due. The id is the key that later reminder rows and intents refer to:
     * a string in ReminderThing and a long extra on the alarm.
     */
    private void thing(int id, String name) {
        Thing thing = new Thing();
        thing.setThingId(id);
        thing.setThingName(name);
        thing.setNextRemindTime(DateUtils.toRemindTime(due));
        // The other column holds a Gson-serialised ThingOtherProperty, so a default one is written
        // to give readers JSON to parse.
        thing.setOther(new Gson().toJson(new ThingOtherProperty()));
        ThingDao.insert(thing);
    }

    /** Starts the main screen and taps the first card: its detail dialog's alarm button. */
    private static TextView alarmButtonOfFirstCard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() takes the activity to resumed. Idling then runs whatever the start posted, so
        // the list is filled before a card is looked for.
        ShadowLooper.idleMainLooper();
        // shownList picks the RecyclerView that is actually shown. findViewById then returns the
        // first card's content view, taken in child order.
        shownList(activity.getWindow().getDecorView()).findViewById(R.id.content).performClick();
        ShadowLooper.idleMainLooper();
        // The detail dialog is the latest dialog shown. Its custom view holds the alarm button
        // that tests click and read.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.thing_detail_alarm);
    }

    /** Opens the alarm dialog from the detail dialog and presses one of its buttons. */
    private static void alarmDialog(TextView alarmButton, DialogAction action) {
        // The click opens the alarm dialog. Idling lets it show, so getLatestDialog returns it
        // rather than the detail dialog underneath.
        alarmButton.performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        // Idling again lets the button's handler finish writing rows and setting or cancelling the
        // alarm before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmSavedInDetailDialogNotifiesOnceWithTheThing() {
        // Thing 7 is the only stored thing, so it is the first card.
        thing(7, "考试");
        TextView alarmButton = alarmButtonOfFirstCard();
        alarmDialog(alarmButton, DialogAction.POSITIVE);

        // The positive button saved a ReminderCore row and a link to it. The core's due time must
        // equal the thing's remind-time string.
        ReminderThing link = ReminderThingDao.findByThingId("7");
        assertEquals(DateUtils.toRemindTime(due), ReminderCoreDao.findById(link.getReminderId()).getDueTime());
        // Once an alarm is set, the button no longer shows the unsettled label.
        assertFalse(context.getString(R.string.unsettled).equals(alarmButton.getText().toString()));
        // The icon is tinted, and the tint stays off the shared icon that other dialogs show.
        ImageView icon = ((View) alarmButton.getParent()).findViewById(R.id.thing_detail_alarm_icon);
        assertNotNull(icon.getDrawable().getColorFilter());
        assertNull(context.getDrawable(R.drawable.ic_access_alarm_grey600_24dp).getColorFilter());
        // Exactly one alarm must be scheduled. It triggers at due and carries an intent for
        // OnAlarmReceiver with the thing id as the long extra "id".
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(due, alarms.get(0).getTriggerAtMs());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(OnAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(7L, fired.getLongExtra("id", -1));

        // The scheduled intent itself is fired, so the test follows the path the real alarm would
        // take.
        fire(fired);
        // One notification must be posted, titled with the thing's name. Its tap intent opens
        // MainActivity with the thing id as an int extra.
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("考试", shadowOf(notifications.get(0)).getContentTitle());
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("bos.consoar.countdown.BUNDLE_THING_ID", -1));
        // After notifying, both the link and the core row are gone, so this reminder cannot fire
        // again.
        assertNull(ReminderThingDao.findByThingId("7"));
        assertNull(ReminderCoreDao.findById(link.getReminderId()));
    }

    @Test
    public void alarmDeletedInTheDialogIsCancelled() {
        thing(7, "考试");
        TextView alarmButton = alarmButtonOfFirstCard();
        alarmDialog(alarmButton, DialogAction.POSITIVE);
        // The saved alarm is in place before it is deleted.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // NEUTRAL is the alarm dialog's delete button. It must remove the link, restore the
        // unsettled label and cancel the alarm.
        alarmDialog(alarmButton, DialogAction.NEUTRAL);
        assertNull(ReminderThingDao.findByThingId("7"));
        assertEquals(context.getString(R.string.unsettled), alarmButton.getText().toString());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void detailDialogOfAThingWhoseAlarmRowIsGoneShowsNoAlarm() {
        thing(7, "考试");
        // The link points at reminder id 99, which has no ReminderCore row. The detail dialog must
        // then show the unsettled label.
        ReminderThing link = new ReminderThing();
        link.setThingId("7");
        link.setReminderId("99");
        ReminderThingDao.insert(link);
        assertEquals(context.getString(R.string.unsettled), alarmButtonOfFirstCard().getText().toString());
    }

    @Test
    public void twoRemindersEachOpenTheirOwnThingWithSound() {
        thing(7, "考试");
        thing(8, "旅行");
        // Each link() call inserts its own ReminderCore row, so the two things get different
        // reminder ids.
        link(7, 1);
        link(8, 1);
        // Intents are built by hand with an id and a type of "thing". fire() runs each one through
        // the receiver and the service in turn.
        fire(new Intent(context, OnAlarmReceiver.class).putExtra("id", 7L).putExtra("type", "thing"));
        fire(new Intent(context, OnAlarmReceiver.class).putExtra("id", 8L).putExtra("type", "thing"));

        // Two notifications must be posted, neither replacing the other. Each tap intent names its
        // own thing, and each title must match that thing.
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, notifications.size());
        for (Notification notification : notifications) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            int thingId = open.getIntExtra("bos.consoar.countdown.BUNDLE_THING_ID", -1);
            // Thing 7 must carry its own name and any other id thing 8's name, so a swapped
            // pairing fails here.
            assertEquals(thingId == 7 ? "考试" : "旅行", shadowOf(notification).getContentTitle());
        }
        // The reminder channel must exist with default importance; on Android 8 and later, that
        // importance level is what makes a notification sound.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                notificationManager.getNotificationChannel("reminder_channel_1").getImportance());
    }

    @Test
    public void bootSchedulesEnabledRemindersAndAStaleAlarmShowsNothing() throws Exception {
        // Thing 7's reminder is enabled and thing 8's is disabled. No Thing rows are inserted, yet
        // the enabled reminder still gets scheduled.
        link(7, 1);
        link(8, 0);
        // The receiver is kept in a variable because its executor field is checked after the
        // broadcast.
        OnBootReceiver receiver = new OnBootReceiver();
        // Delivered the way the system delivers the boot broadcast to the manifest's receiver.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to the registered receiver on the main looper.
        ShadowLooper.idleMainLooper();
        // The broadcast is held open until the background thread has set the alarms.
        assertTrue(shadowOf(receiver).wentAsync());
        // awaitTermination waits up to ten seconds and returns true only if the receiver's
        // executor shut down in that time, so the alarms read below are final.
        assertTrue(receiver.executor.awaitTermination(10, TimeUnit.SECONDS));
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Only the enabled reminder is scheduled, at due, carrying thing 7's id.
        assertEquals(1, alarms.size());
        assertEquals(due, alarms.get(0).getTriggerAtMs());
        assertEquals(7L, shadowOf(alarms.get(0).operation).getSavedIntent().getLongExtra("id", -1));

        // An alarm whose rows the alarm dialog's Delete removed still fires: nothing is shown.
        fire(new Intent(context, OnAlarmReceiver.class).putExtra("id", 9L).putExtra("type", "thing"));
        // With no rows for id 9, the service must post nothing, and fire() still requires it to
        // stop itself.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    /**
     * Writes a ReminderCore due at due with the given enable flag. The id that insert returns
     * becomes the link's reminder id, as a string.
     */
    private void link(int thingId, int enable) {
        ReminderCore core = new ReminderCore();
        core.setDueTime(DateUtils.toRemindTime(due));
        core.setEnable(enable);
        ReminderThing link = new ReminderThing();
        link.setThingId(String.valueOf(thingId));
        link.setReminderId(String.valueOf(ReminderCoreDao.insert(core)));
        ReminderThingDao.insert(link);
    }

    /** Delivers the alarm, runs the service it starts on its own thread, then ends it as it asks. */
    private void fire(Intent alarm) {
        // The receiver is called directly rather than through a broadcast, so it runs at once. The
        // service start it requests is recorded on the application shadow.
        new OnAlarmReceiver().onReceive(context, alarm);
        // getNextStartedService consumes the recorded start, so each fire() sees only its own.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
        // The service is created and started with the recorded intent, flags 0 and start id 1.
        ServiceController<ReminderService> service =
                Robolectric.buildService(ReminderService.class, started).create().startCommand(0, 1);
        // Every looper is idled, not only the main one, because the service handles the intent on
        // its own thread's looper.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The service must stop itself once the intent is handled.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The system takes the foreground notification down with the stopped service
        // (IntentService.onDestroy skips the shadow that would).
        service.get().stopForeground(Service.STOP_FOREGROUND_REMOVE);
        // Destroying the service lets a later fire() build a fresh one.
        service.destroy();
    }

    /**
     * Searches depth-first for the first RecyclerView that is shown, returning null if there is
     * none. Only the hidden instance itself is skipped; the children of a hidden RecyclerView are
     * still searched.
     */
    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
