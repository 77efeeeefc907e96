/*
 * Re-creates alarms from the stored reminder rows. onReceive builds an AlarmScheduler, keeps the
 * broadcast pending with goAsync and runs loadReminders on a single background thread. For each
 * ReminderThing whose ReminderCore exists, is enabled and has a due time, it schedules a "thing"
 * alarm keyed by the thing id at that due time.
 */
package bos.consoar.countdown.support.reminder.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import bos.consoar.countdown.model.ReminderCore;
import bos.consoar.countdown.model.ReminderThing;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.data.ReminderCoreDao;
import app.data.ReminderThingDao;

import alarm.AlarmScheduler;

import app.util.DateUtils;

public class OnBootReceiver extends BroadcastReceiver {

    /**
     * One single-thread executor per receiver object; it is shut down as soon as the one task is
     * queued.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    AlarmScheduler alarmScheduler;


    private void loadReminders() {
        List<ReminderThing> list = ReminderThingDao.getAll();
        for (int i = 0; i < list.size(); i++) {
            ReminderThing reminderThing = list.get(i);

            ReminderCore reminderCore = ReminderCoreDao.findById(reminderThing.getReminderId());

            // Missing, disabled or undated reminders are skipped and get no alarm.
            if (reminderCore != null && reminderCore.getEnable() == 1 && reminderCore.getDueTime() != null) {
                // start alarm
                Calendar dueDate = Calendar.getInstance();
                dueDate.setTime(DateUtils.parseDate(reminderCore.getDueTime()));
                // The thing id is the alarm id, because ReminderService looks the ReminderThing up
                // by thing id.
                alarmScheduler.setAlarm(Long.valueOf(reminderThing.getThingId()), "thing", dueDate);
            }
        }

        Log.e("OnBootReceiver", "loadReminderThing Completed");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("OnBootReceiver", "onReceive Load");

        // Must be set before the task is queued, since loadReminders uses it on the background
        // thread.
        alarmScheduler  = new AlarmScheduler(context);
        // Keeps the broadcast, and so the process, alive until the alarms are set again.
        final PendingResult pendingResult = goAsync();
        executor.execute ( new Runnable() {
            @Override
            public void run ()
            {
               try {
                   loadReminders();
               } finally {
                   // Runs even if loading throws, so the pending broadcast is always finished.
                   pendingResult.finish();
               }
            }
        });
        // The queued task still runs; the thread ends after it.
        executor.shutdown();
    }
}
