package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.lpb.structures.CardType;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.lpb.ui.TokenRegistrationActivity;

@RunWith(RobolectricTestRunner.class)
public class MyCardsActivityTest extends StandInSession {

    /** What the bank's page does: calls the app's JavaScript bridge with Base64 JSON. */
    public static void callBridge(WebView web, String method, String json) throws Exception {
        // Robolectric's shadow keeps every object added with addJavascriptInterface; if nothing
        // was registered under "Android" this returns null and the next line throws.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method call = bridge.getClass().getMethod(method, String.class);
        // The bridge's class need not be public, and reflection refuses to call even a public
        // method through a non-public class from another package unless access checks are turned
        // off.
        call.setAccessible(true);
        // NO_WRAP makes the bridge receive one unbroken Base64 string with no line breaks;
        // getBytes uses the platform charset.
        call.invoke(bridge, Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Only token, number and name are set; every other CardType field keeps its default.
     */
    private static CardType card(String token, String number) {
        CardType card = new CardType();
        card.setToken(token);
        card.setNumber(number);
        card.setName("DEMO CLIENT");
        return card;
    }

    /**
     * The adapter builds a fresh row for the position, since no recycled view is passed in. The
     * call throws if the id is missing from that row or is not a TextView.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsBankCardsNewestFirstAndOpensOneSectionAtATime() {
        RestCommandMaker.registerLpbCard(card("t1", "4111 **** 1111"));
        RestCommandMaker.registerLpbCard(card("t2", "5500 **** 2222"));
        // Registration is answered on another thread, so the test waits for the cards to reach
        // CTProfile before it opens the screen.
        waitUntil(() -> !CTProfile.getAllClienCards().isEmpty());
        MyCardsActivity activity = Robolectric.setupActivity(MyCardsActivity.class);
        ListView bank = activity.findViewById(R.id.list_cards);
        ListView client = activity.findViewById(R.id.list_client_cards);
        // t2 was registered last yet is expected at position 0: the bank list shows the newest
        // card first.
        waitUntil(() -> bank.getAdapter().getCount() == 2);
        assertEquals("5500 **** 2222", text(bank, 0, R.id.txt_card_number));
        assertEquals("CityCab", text(client, 0, R.id.txt_card_company));
        assertEquals("Company account", text(client, 0, R.id.txt_card_subtype));

        // Tapping the bank header shows that list and hides the client one, and tapping the client
        // label's parent row does the reverse, so only one section is open at a time.
        activity.findViewById(R.id.btn_lpb_cards).performClick();
        assertEquals(View.VISIBLE, bank.getVisibility());
        assertEquals(View.GONE, client.getVisibility());
        ((View) activity.findViewById(R.id.label_client_cards).getParent()).performClick();
        assertEquals(View.GONE, bank.getVisibility());
        assertEquals(View.VISIBLE, client.getVisibility());

        // With an unusable session key, a freshly opened screen fails its request and opens the
        // error dialog whose info text is asserted.
        XConfiguration.key = "expired";
        assertEquals("665", OrderHistoryActivityTest.errorInfo(Robolectric.setupActivity(MyCardsActivity.class)));
    }

    @Test
    public void cardEnteredOnTheBankPageIsRegisteredAndListed() throws Exception {
        MyCardsActivity activity = Robolectric.setupActivity(MyCardsActivity.class);
        activity.findViewById(R.id.btn_lpb_cards).performClick();
        activity.findViewById(R.id.btn_addBankCard).performClick();
        // The add button starts TokenRegistrationActivity for a result; the same intent is reused
        // below to deliver that result back.
        Intent token = shadowOf(activity).getNextStartedActivityForResult().intent;
        TokenRegistrationActivity page = Robolectric.buildActivity(TokenRegistrationActivity.class, token).setup().get();
        WebView web = page.findViewById(R.id.web);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/bank/lpb/token", shadowOf(web).getLastLoadedUrl());
        callBridge(web, "tokenResult", "{\"Card\":{\"Token\":\"t9\",\"Number\":\"4111 **** 9999\",\"Name\":\"DEMO CLIENT\"}}");
        // Handing a card to the bridge finishes the page, and by then it has set its result code
        // and intent.
        assertTrue(page.isFinishing());

        // Robolectric does not pass results between activities by itself, so the page's result is
        // delivered to the cards screen by hand. The screen then refreshes the bank list
        // asynchronously, hence the wait below.
        shadowOf(activity).receiveResult(token, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ListView bank = activity.findViewById(R.id.list_cards);
        waitUntil(() -> bank.getAdapter().getCount() == 1);
        assertEquals("4111 **** 9999", text(bank, 0, R.id.txt_card_number));

        // After a new client signs in, pressing add opens the error dialog with the
        // feature-unavailable text instead of the bank page.
        OrderTestBase.signInAsNewClient(server);
        activity.findViewById(R.id.btn_addBankCard).performClick();
        assertEquals(activity.getString(R.string.msg_err_feature_unavailable), OrderHistoryActivityTest.errorInfo(activity));
    }
}
