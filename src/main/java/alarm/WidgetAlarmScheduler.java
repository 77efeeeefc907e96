package alarm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.widget.UpdateWidgetServiceForLollipop;

import settings.WidgetUpdateSetting;

/**
 * The periodic widget refresh: a JobScheduler job that runs UpdateWidgetServiceForLollipop, which
 * broadcasts WIDGET_REFRESHED to the providers.
 */
public class WidgetAlarmScheduler {

    private static final int JOB_ID = 1001;
    // The shortest period JobScheduler allows.
    private static final long PERIOD_MILLIS = 15 * 60 * 1000L;

    private final Context context;

    public WidgetAlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Called by the settings switch when it is turned on (before the new value is stored) and at
     * app start, so it does not read the switch.
     */
    public static void enableUpdateService() {
        schedule(AppApplication.getAppContext());
    }

    /**
     * Starts the refresh job unless the settings switch has turned the refresh off.
     */
    public void scheduleAlarm() {
        if (new WidgetUpdateSetting(context).isEnabled()) {
            schedule(context);
        }
    }

    public void cancelAlarm() {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JOB_ID);
    }

    /**
     * A job already pending is kept as it is: scheduling it again would restart its period on
     * every refresh broadcast.
     */
    private static void schedule(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return;
            }
        }
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID,
                new ComponentName(context, UpdateWidgetServiceForLollipop.class))
                .setPeriodic(PERIOD_MILLIS)
                .build());
    }
}
