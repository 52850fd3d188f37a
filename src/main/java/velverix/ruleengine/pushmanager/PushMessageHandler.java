/*
 * Handles one incoming push message string in two steps. It first passes the message to
 * ContextSdk.handleAppICEPush. It then schedules a JobScheduler job for NotificationEventService
 * that carries the message in its extras. The zero override deadline lets the job run at once, and
 * a scheduling failure is only logged.
 */
package velverix.ruleengine.pushmanager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.concurrent.atomic.AtomicInteger;

import velverix.activitysdk.ContextSdk;
import velverix.context.utils.Logger;

/**
 * Handles an FCM payload: shows it and schedules NotificationEventService to broadcast it as a
 * campaign event.
 */
public class PushMessageHandler {
    /**
     * The first id handed out; later messages get 2421, 2422 and so on.
     */
    private static final int CAMPAIGN_EVENT_JOB_ID = 2420;
    //Each message gets a job id of its own, so a pending job is not replaced by the next message's
    private static final AtomicInteger nextJobId = new AtomicInteger(CAMPAIGN_EVENT_JOB_ID);

    public void handleMessage(String message, Context context) {
        ContextSdk.handleAppICEPush(message, context);
        try {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("message", message);
            JobInfo job = new JobInfo.Builder(nextJobId.getAndIncrement(), new ComponentName(context, NotificationEventService.class))
                    .setExtras(extras)
                    .setOverrideDeadline(0)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }
}
