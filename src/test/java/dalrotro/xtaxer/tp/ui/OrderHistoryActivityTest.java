/*
 * Checks the order history screen and supplies helpers that other screen tests reuse. openHistory
 * waits until the server's list reaches a known size. openFirstOrder taps the first row and
 * returns the intent that started RepeatOrderActivity. errorInfo pulls the info text out of the
 * next ErrorDialogActivity launch. The tests first run a ride to its end so one finished order
 * exists, and they switch XConfiguration.key to "expired" to make the screen's requests fail.
 */
package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.network.structures.HistoryOrderData;
import com.dranodor.core.preferences.XConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.ErrorDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest extends StandInSession {

    /** The history screen once the server's list has arrived. */
    static OrderHistoryActivity openHistory(int orders) {
        OrderHistoryActivity activity = Robolectric.setupActivity(OrderHistoryActivity.class);
        ListView list = activity.findViewById(R.id.list_orders);
        // The list loads asynchronously. Waiting for the exact count, not just a non-empty list,
        // means the caller gets the screen only once every expected row is in the adapter.
        waitUntil(() -> list.getAdapter().getCount() == orders);
        return activity;
    }

    /** Taps the first order and returns the repeat screen's intent that its details opened. */
    static Intent openFirstOrder(OrderHistoryActivity activity) {
        ListView list = activity.findViewById(R.id.list_orders);
        // Row 0 is clicked with a freshly built view and id 0. The details screen is started
        // asynchronously, so the next line waits until it appears.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The text of the error dialog that the screen opens next. */
    static String errorInfo(android.app.Activity activity) {
        // A one-element array lets the lambda hand out the matching intent, because a lambda may
        // only capture effectively final locals.
        Intent[] dialog = new Intent[1];
        waitUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so intents started for other
            // screens before the dialog are consumed and skipped. Implicit intents without a
            // component are skipped as well.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null
                        && ErrorDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
                    dialog[0] = started;
                    return true;
                }
            }
            return false;
        });
        // The dialog's text travels in the "$info" extra; this returns null if the screen put
        // none.
        return dialog[0].getStringExtra("$info");
    }

    @Test
    public void listsTheFinishedRidesWithRouteAndDate() throws Exception {
        String key = XConfiguration.key;
        // The original key is saved first and restored before the ride, because the rest of the
        // test needs a working session.
        XConfiguration.key = "expired";
        assertEquals("665", errorInfo(Robolectric.setupActivity(OrderHistoryActivity.class)));

        XConfiguration.key = key;
        rideToTheEnd();
        OrderHistoryActivity activity = openHistory(1);
        ListView list = activity.findViewById(R.id.list_orders);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.txt_location)).getText().toString().contains("Brivibas iela"));
        assertTrue(((TextView) row.findViewById(R.id.txt_destination)).getText().toString().contains("Kalku iela"));
        // The date cell holds two lines: a four-digit year, then month and day as two digits each
        // separated by dots, then a newline and the two-digit hour:minute.
        assertTrue(((TextView) row.findViewById(R.id.txt_date)).getText().toString().matches("\\d{4}\\.\\d\\d\\.\\d\\d\n\\d\\d:\\d\\d"));
    }

    @Test
    public void tappedOrderOpensItsDetailsForRepeating() throws Exception {
        rideToTheEnd();
        OrderHistoryActivity activity = openHistory(1);
        HistoryOrderData order = (HistoryOrderData) openFirstOrder(activity).getSerializableExtra(RepeatOrderActivity.EXTRA_FULL_ORDER);
        assertEquals("CityCab", order.Company);
        // Coordinates travel as millionths of a degree, so 12345678 reads as 12.345678. The
        // latitude is divided by 1,000,000 before it is compared with the drop-off point set in
        // rideToTheEnd, and the 1e-4 delta absorbs rounding.
        assertEquals(56.9482, order.POS_TO.LAT / 1000000.0, 1e-4);

        // With the key broken, tapping the same row no longer reaches the details and opens the
        // error dialog instead.
        XConfiguration.key = "expired";
        ListView list = activity.findViewById(R.id.list_orders);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("665", errorInfo(activity));
    }
}
