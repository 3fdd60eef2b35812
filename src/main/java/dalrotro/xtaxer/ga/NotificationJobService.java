/*
 * Runs when a data push arrives and asks the server for the current order's state through
 * RestCommandMaker.orderTracking.
 */
package dalrotro.xtaxer.ga;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.utils.Log;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job that DranoDorFirebaseMessagingService schedules for a push with data: the push tells of
 * a change to the client's order, so the job asks for the current order's state and finishes.
 */
public class NotificationJobService extends JobService
{
    private static final String TAG = "NotificationJobService";

    @Override
    public boolean onStartJob(JobParameters job)
    {
        Log.d(TAG, "onStartJob() " + job.getTag());
        RestCommandMaker.orderTracking();
        // Returning false tells JobDispatcher that no work is still running, so the reply is left
        // to RestCommandParser's handlers.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job)
    {
        return false;
    }
}
