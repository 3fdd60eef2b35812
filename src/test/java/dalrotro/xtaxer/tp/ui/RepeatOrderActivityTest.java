package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.preferences.XConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.utils.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class RepeatOrderActivityTest extends StandInSession {

    private RepeatOrderActivity openLastRide() throws Exception {
        rideToTheEnd();
        Intent details = OrderHistoryActivityTest.openFirstOrder(OrderHistoryActivityTest.openHistory(1));
        return Robolectric.buildActivity(RepeatOrderActivity.class, details).setup().get();
    }

    @Test
    public void ratingPickedFromTheListIsSentAndShown() throws Exception {
        RepeatOrderActivity activity = openLastRide();
        ShadowActivity shadow = shadowOf(activity);
        ImageView icon = activity.findViewById(R.id.ic_rating);
        // Before any rating, the rating row shows the ic_next drawable.
        assertEquals(R.drawable.ic_next, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // taps within a second of the last one (or of the device's start) are ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.layout_rating).performClick();
        Intent rate = shadow.getNextStartedActivityForResult().intent;
        // The rating screen is built from the intent that RepeatOrderActivity started, so it gets
        // the extras the details screen put in for this order.
        SetRatingActivity rating = Robolectric.buildActivity(SetRatingActivity.class, rate).setup().get();
        ListView list = rating.findViewById(R.id.list_rates);
        // Row 0 is the best rating, labelled rating_5.
        View best = list.getAdapter().getView(0, null, list);
        assertEquals(rating.getString(R.string.rating_5), ((TextView) best.findViewById(R.id.txt_rating)).getText().toString());
        list.performItemClick(best, 0, 0);
        assertTrue(rating.isFinishing());
        // Feeding back the rating screen's own result makes the details screen send the rating.
        // The icon switches to ic_rate5 asynchronously, hence the wait.
        shadow.receiveResult(rate, shadowOf(rating).getResultCode(), shadowOf(rating).getResultIntent());
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_rate5);

        // an order is rated once
        shadow.receiveResult(rate, Activity.RESULT_OK, new Intent().putExtra(SetRatingActivity.EXTRA_RATE, 2));
        // The second result, with rate 2, is refused with the ec_rate_order_03 text, and the icon
        // keeps showing the first rating.
        assertEquals(activity.getString(com.dranodor.core.R.string.ec_rate_order_03), OrderHistoryActivityTest.errorInfo(activity));
        assertEquals(R.drawable.ic_rate5, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static void confirm(Activity activity) {
        // The button first asks a yes/no question. Answering MSG_YES with an empty intent lets the
        // screen go on and place the order.
        activity.findViewById(R.id.btn_mko).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent question = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DialogYesNoActivity.class.getName(), question.getComponent().getClassName());
        shadow.receiveResult(question, DialogYesNoActivity.MSG_YES, new Intent());
    }

    @Test
    public void confirmedRepeatOrdersTheSameTrip() throws Exception {
        RepeatOrderActivity activity = openLastRide();
        ((TextView) activity.findViewById(R.id.txt_notes)).setText("Second entrance");
        confirm(activity);
        // The screen finishes with RESULT_OK once the order has been created, which happens off
        // the main thread, hence the wait.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Second entrance", RestCommandMaker.orderTrackingWithResult().OrderData.Notes);

        // a second order while this one runs is refused with its status text
        RepeatOrderActivity again = Robolectric.buildActivity(RepeatOrderActivity.class, activity.getIntent()).setup().get();
        confirm(again);
        assertEquals(again.getString(com.dranodor.core.R.string.ec_create_order_02), OrderHistoryActivityTest.errorInfo(again));

        // With the server stopped, the same confirmation yields the no-connection message naming
        // the app.
        server.stop();
        confirm(again);
        assertEquals(again.getString(R.string.msg_err_no_connection, again.getString(R.string.app_name)),
                OrderHistoryActivityTest.errorInfo(again));
    }

    @Test
    public void downloadedRatingIconReplacesTheBundledOne() throws Exception {
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The file name joins the app data dir, a fixed prefix, the resource name ic_rate5 and
        // XConfiguration.SCREEN_SUFFIX. A PNG saved under that name is shown instead of the
        // bundled drawable.
        try (FileOutputStream file = new FileOutputStream(ResourceManager.getAppDataDir()
                + "android_dalrotro.xtaxer_ic_rate5" + XConfiguration.SCREEN_SUFFIX + ".png")) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // The rating screen is opened directly with only an order id, without going through a
        // repeat screen.
        Intent intent = new Intent().putExtra(SetRatingActivity.EXTRA_ORDER_ID, 1L);
        ListView list = Robolectric.buildActivity(SetRatingActivity.class, intent).setup().get().findViewById(R.id.list_rates);
        ImageView best = list.getAdapter().getView(0, null, list).findViewById(R.id.img_rating);
        ImageView good = list.getAdapter().getView(1, null, list).findViewById(R.id.img_rating);
        // A drawable made from a file has no resource id, so the best row reports -1. The next row
        // has no file saved for it and still uses the bundled ic_rate4.
        assertEquals(-1, shadowOf(best.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_rate4, shadowOf(good.getDrawable()).getCreatedFromResId());
    }
}
