package dalrotro.xtaxer.lpb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.MyCardsActivityTest;
import dalrotro.xtaxer.tp.ui.StandInSession;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends StandInSession {

    private PaymentActivity activity;
    private WebView web;

    @Before
    public void openThePaymentPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra(PaymentActivity.EXTRA_TOKEN, "t1").putExtra(PaymentActivity.EXTRA_SUMM, 7.5)
                .putExtra(PaymentActivity.EXTRA_CURRENCY, "EUR").putExtra(PaymentActivity.EXTRA_HIST_ORDER_ID, 1001L);
        activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.web);
    }

    @Test
    public void paidOrderClosesThePageWithOk() throws Exception {
        MyCardsActivityTest.callBridge(web, "paymentResult", "{\"Order\":{\"Amount\":750,\"Currency\":\"EUR\"}}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bankErrorIsShownAndCancelsThePayment() throws Exception {
        MyCardsActivityTest.callBridge(web, "error", "{\"ERROR_CODE\":\"51\",\"ERROR_MESSAGE\":\"Insufficient funds\"}");
        assertEquals("51 - Insufficient funds", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(activity.isFinishing());
    }
}
