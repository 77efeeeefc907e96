/*
 * Runs as a scheduled job that sends an explicit WIDGET_REFRESHED broadcast to
 * AppWidgetRefreshReceiver. It then marks the job finished at once, without asking for a
 * reschedule.
 */
package bos.consoar.countdown.widget;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import app.util.LogUtil;

public class UpdateWidgetServiceForLollipop extends JobService {

    private static final String TAG=UpdateWidgetServiceForLollipop.class.getSimpleName();


    @Override
    public boolean onStartJob(JobParameters params) {
        // Explicit: from API 26 manifest receivers get no implicit broadcasts.
        sendBroadcast(new Intent(this, AppWidgetRefreshReceiver.class).setAction("bos.consoar.countdown.WIDGET_REFRESHED"));
        LogUtil.log(TAG,"onStartJob sendBroadcast INTENT_ACTION_WIDGET_REFRESHED");
        // Passing false tells the scheduler not to retry this run.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }

}
