/*
 * Tests the app's Firebase messaging service under Robolectric, on OrderTestBase. A push with a
 * notification text must become a system notification that opens DranoDorActivity and starts no
 * job. A push with data must start NotificationJobService. When run, that job asks the server for
 * the order state, which fills CurrentOrder, and then stops itself.
 */
package dalrotro.xtaxer.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.CurrentOrder;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import dalrotro.xtaxer.DranoDorActivity;
import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.R;

@RunWith(RobolectricTestRunner.class)
public class DranoDorFirebaseMessagingServiceTest extends OrderTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void receive(RemoteMessage push) {
        // A new service is built for every push; create() runs onCreate before the message is
        // delivered.
        Robolectric.buildService(DranoDorFirebaseMessagingService.class).create().get().onMessageReceived(push);
    }

    /** The job service the push started, if any, among the services started since. */
    private static Intent jobStarted() {
        // Drains Robolectric's queue of started services and skips the others. Drained intents are
        // gone, so a later call sees only services started after it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (JobService.ACTION_EXECUTE.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void pushWithATextIsShownAsANotificationAndStartsNoJob() {
        // The data map is null, so only the notification text is carried.
        receive(new RemoteMessage("dispatch", null, "Your car is waiting"));
        // The notification posted under id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(string(R.string.fcm_message), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your car is waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        // tapping it opens the main screen
        assertEquals(DranoDorActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(jobStarted());
    }

    @Test
    public void pushWithDataRunsTheJobThatAsksForTheOrderState() {
        createOrder(1, 1);
        XConfiguration.PROGRAM_STATE = 4;

        // No notification text, only a data entry, which is what makes the service start a job.
        receive(new RemoteMessage("dispatch", Collections.singletonMap("order", "changed"), null));
        Intent job = jobStarted();
        assertEquals(NotificationJobService.class.getName(), job.getComponent().getClassName());
        // Delivers the job intent with flags 0 and start id 1, as the system would.
        NotificationJobService service = Robolectric.buildService(NotificationJobService.class, job).create().startCommand(0, 1).get();
        // Waits for the tracking message that the server's answer produces; the order's BrandId is
        // read only after it.
        awaitEvent(RestCommandParser.MSG_ORDER_TRACKING);
        assertEquals(1, CurrentOrder.orderData.BrandId);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
