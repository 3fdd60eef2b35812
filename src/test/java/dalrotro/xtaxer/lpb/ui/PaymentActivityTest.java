/*
 * Tests PaymentActivity's web page: the JavaScript bridge callbacks for a paid order and a bank
 * error, and the form posted to the bank. @Before opens the page with a token, a sum of 7.5, EUR
 * and a history order id. FormWebView replaces WebView.postUrl so the posted body can be decoded
 * afterwards. The timing tests step the main looper by fixed amounts to pin down when the page
 * closes.
 */
package dalrotro.xtaxer.lpb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.MyCardsActivityTest;
import dalrotro.xtaxer.tp.ui.StandInSession;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends StandInSession {

    /** The device's web view, which keeps the form that opens the bank's page. */
    @Implements(WebView.class)
    public static class FormWebView extends ShadowWebView {
        /**
         * The last body posted. It is null until the page has posted, so field may only be called
         * after that.
         */
        private String form;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The form is recorded and no page is loaded.
            form = new String(postData, StandardCharsets.UTF_8);
        }

        /** A field of the form, Base64-decoded, as the bank's server reads it. */
        public static JsonObject field(WebView web, String name) throws Exception {
            // Splits the body into name=value pairs on "&"; the first pair with a matching name
            // wins, and null means no such field.
            for (String pair : ((FormWebView) Shadow.extract(web)).form.split("&")) {
                if (pair.startsWith(name + "=")) {
                    // URLDecoder turns a bare "+" into a space, so the Base64 survives only if the
                    // page sent "+" escaped as %2B.
                    String value = URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                    // Base64.DEFAULT decoding of the field, then parsed as a JSON object.
                    return JsonParser.parseString(new String(Base64.decode(value, Base64.DEFAULT))).getAsJsonObject();
                }
            }
            return null;
        }
    }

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
        // Calls the page's bridge method as the bank page's script would, with a paid order of 750
        // in EUR.
        MyCardsActivityTest.callBridge(web, "paymentResult", "{\"Order\":{\"Amount\":750,\"Currency\":\"EUR\"}}");
        // The result code is set at once, before the page closes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 2900 ms leaves the page open and 100 ms more closes it, so the close is delayed by more
        // than 2900 and at most 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bankErrorIsShownAndCancelsThePayment() throws Exception {
        // Bank error code "51" with its message.
        MyCardsActivityTest.callBridge(web, "error", "{\"ERROR_CODE\":\"51\",\"ERROR_MESSAGE\":\"Insufficient funds\"}");
        // The toast joins the code and the message with " - ".
        assertEquals("51 - Insufficient funds", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // After 5000 ms the cancelled page has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = FormWebView.class)
    public void theBankReadsTheOrderAsSent() throws Exception {
        // a tilde, as URL-safe tokens have, puts a plus sign into the encoded order
        Intent intent = new Intent(activity.getIntent()).putExtra(PaymentActivity.EXTRA_TOKEN, "tok~en");
        WebView page = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get().findViewById(R.id.web);
        JsonObject order = FormWebView.field(page, "DATA_TYPE");
        assertEquals("tok~en", order.getAsJsonObject("Card").get("Token").getAsString());
        // The sum of 7.5 is sent as 750, that is, in hundredths.
        assertEquals(750, order.getAsJsonObject("Order").get("Amount").getAsInt());
    }
}
