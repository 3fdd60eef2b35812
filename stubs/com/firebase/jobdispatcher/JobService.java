// Stand-in for the Firebase JobDispatcher's job service, which no registry here serves: a start with
// ACTION_EXECUTE runs onStartJob, and the service stops once the job is finished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ignores needsReschedule and stops the whole service in this stub; the real jobFinished
     * reports the result so that the job can be retried.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            final String tag = intent.getStringExtra(EXTRA_TAG);
            boolean moreWork = onStartJob(new JobParameters() {
                @Override
                public String getTag() {
                    return tag;
                }
            });
            if (!moreWork) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
