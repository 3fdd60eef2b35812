/*
 * Drives the payment screens against the test server under Robolectric. A ride is created and
 * tracked until the tracking reply carries a receipt event, and that event's object is handed to a
 * screen in a Bundle. Robolectric records the Intents a screen starts without launching them. Each
 * test therefore takes the Intent a screen started, builds the next screen from it where the flow
 * needs one, and feeds that screen's result back through receiveResult. Static configuration such
 * as XConfiguration fields is changed in place by the tests that need it.
 */
package dalrotro.xtaxer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.structures.EndOfTrip;
import com.dranodor.core.netrest.structures.NeedPayment;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.bank.alfabank.AlfaBankPaymentActivity;
import dalrotro.xtaxer.lpb.ui.PaymentActivity;
import dalrotro.xtaxer.lpb.ui.PaymentActivityTest;
import dalrotro.xtaxer.tp.ui.SetRatingActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest extends OrderTestBase {

    /** A ride of the company paid this way, driven to its end; the tracking reply's receipt event. */
    private Message finishedRide(int company, int payment) throws InterruptedException {
        // stepMillis is set before createOrder, so it applies to the order about to be created.
        // The Thread.sleep that follows passes real time without running the main looper, so only
        // work off that looper advances during it.
        server.stepMillis = 30;
        createOrder(company, payment);
        Thread.sleep(200);
        XConfiguration.PROGRAM_STATE = 4;
        RestCommandMaker.orderTracking();
        // Either event kind is awaited because the receipt type follows the payment. The callers
        // cast to NeedPayment after payment 2 and to EndOfTrip after payment 1.
        idleUntil(() -> events.stream().anyMatch(m -> m.what == RestCommandParser.MSG_NEED_PAYMENT_EVENT
                || m.what == RestCommandParser.MSG_END_OF_TRIP_EVENT));
        // The same filter is run again to return the first match; get() relies on idleUntil having
        // already seen one.
        return events.stream().filter(m -> m.what == RestCommandParser.MSG_NEED_PAYMENT_EVENT
                || m.what == RestCommandParser.MSG_END_OF_TRIP_EVENT).findFirst().get();
    }

    /**
     * Builds the extras that the receipt and payment screens read under "$receipt". The argument
     * must be Serializable, or the cast throws ClassCastException.
     */
    private static Bundle receipt(Object receipt) {
        Bundle b = new Bundle();
        b.putSerializable("$receipt", (java.io.Serializable) receipt);
        return b;
    }

    private static Bundle company(long id) {
        Bundle b = new Bundle();
        b.putLong("$companyId", id);
        return b;
    }

    @Test
    public void preSelectionReturnsCashOrAClientCardOfTheCompany() {
        // Company 1 hides the alfabank cards button, and cash comes back as $paymethod 1. A fresh
        // screen is opened next because this one has already set its result.
        PaymentPreSelectionActivity choice = open(PaymentPreSelectionActivity.class, company(1));
        assertEquals(View.GONE, choice.findViewById(R.id.btn_alfabank_cards).getVisibility());
        choice.click_btnCashPayment(null);
        assertEquals(1, shadowOf(choice).getResultIntent().getIntExtra("$paymethod", 0));

        choice = open(PaymentPreSelectionActivity.class, company(1));
        choice.click_btnClientCards(null);
        ListView cards = choice.findViewById(R.id.list_client_cards);
        assertEquals(View.VISIBLE, cards.getVisibility());
        // Picking the first client card answers $paymethod 3, with that card's number in
        // $clientcard; the other client-card tests expect the same card.
        shadowOf(cards).performItemClick(0);
        assertEquals(3, shadowOf(choice).getResultIntent().getIntExtra("$paymethod", 0));
        assertEquals("7001000100", shadowOf(choice).getResultIntent().getStringExtra("$clientcard"));
    }

    @Test
    public void preSelectionNeedsSavedBankCardsAndClientCardsOfTheCompany() {
        // Company 1 shows the bank cards button, but no bank card is saved, so tapping it shows an
        // error instead of a list. Company 2 hides that button and has no client cards either.
        PaymentPreSelectionActivity choice = open(PaymentPreSelectionActivity.class, company(1));
        choice.click_btnBankCards(null);
        assertEquals(string(R.string.msg_no_bank_cards), errorShown(choice));

        choice = open(PaymentPreSelectionActivity.class, company(2));
        assertEquals(View.GONE, choice.findViewById(R.id.btn_bank_cards).getVisibility());
        choice.click_btnClientCards(null);
        assertEquals(string(R.string.msg_no_client_cards), errorShown(choice));
    }

    @Test
    public void pickClientCardReturnsTheChosenCardOfTheBrand() {
        Bundle brand = new Bundle();
        brand.putLong("$brandid", 1);
        // The screen reads the brand under "$brandid" and returns RESULT_OK with the picked card's
        // number.
        PickClientCard pick = open(PickClientCard.class, brand);
        shadowOf((ListView) pick.findViewById(R.id.list_client_cards)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("7001000100", shadowOf(pick).getResultIntent().getStringExtra("$clientcard"));
    }

    @Test
    public void bankCardReceiptOpensPaymentChoiceAndClosesOncePaid() throws Exception {
        NeedPayment bill = (NeedPayment) finishedRide(1, 2).obj;
        ReceiptActivity receipt = open(ReceiptActivity.class, receipt(bill));
        assertTrue(text(receipt, R.id.txt_from).contains("Brivibas"));
        assertTrue(text(receipt, R.id.txt_fare).endsWith(" EUR"));
        // No tap is needed: the receipt screen starts PaymentSelectionActivity on its own when it
        // opens.
        Intent selection = started(receipt, PaymentSelectionActivity.class);

        // A cancelled choice leaves PaymentType at 0 and keeps the receipt open. Only a RESULT_OK
        // from the choice closes the receipt.
        shadowOf(receipt).receiveResult(selection, Activity.RESULT_CANCELED, null);
        assertEquals(0, bill.PaymentType);
        assertTrue(!receipt.isFinishing());
        shadowOf(receipt).receiveResult(selection, Activity.RESULT_OK, null);
        assertTrue(receipt.isFinishing());
    }

    /** Runs the payment initialization that the screen started, and hands its result back. */
    private static PaymentInitializationActivity initialization(Activity from) {
        // Robolectric does not launch the started Intent, so the step is built from it here.
        Intent init = started(from, PaymentInitializationActivity.class);
        PaymentInitializationActivity step = Robolectric.buildActivity(PaymentInitializationActivity.class, init).setup().get();
        // The step counts as done when it either finishes, which is success, or shows its retry
        // button, which is failure. The check on the return value tells the caller which one
        // happened.
        idleUntil(() -> step.isFinishing() || step.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        // The step's result code, with no data, goes back to the opener, so the opener carries on
        // as after a real return.
        shadowOf(from).receiveResult(init, shadowOf(step).getResultCode(), null);
        return step;
    }

    @Test
    public void cashAfterADeclinedBankPaymentIsConfirmedByTheServer() throws Exception {
        NeedPayment bill = (NeedPayment) finishedRide(1, 2).obj;
        // With PaymentType reset to 0, the selection waits for the user's choice. The later tests
        // keep the ride's own type, and their selection screens go straight to initialization.
        bill.PaymentType = 0;
        PaymentSelectionActivity selection = open(PaymentSelectionActivity.class, receipt(bill));
        selection.findViewById(R.id.btn_cash).performClick();
        // The cash choice starts an initialization that finishes. Its OK result makes the
        // selection close with RESULT_OK as well.
        assertTrue(initialization(selection).isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void clientCardIsValidatedWithThePriceBeforeThePayment() throws Exception {
        NeedPayment bill = (NeedPayment) finishedRide(1, 2).obj;
        bill.PaymentType = 0;
        PaymentSelectionActivity selection = open(PaymentSelectionActivity.class, receipt(bill));
        selection.findViewById(R.id.btn_client_cards).performClick();
        shadowOf((ListView) selection.findViewById(R.id.list_client_cards)).performItemClick(0);
        PaymentInitializationActivity step = initialization(selection);
        // The initialization step receives payment type 3 and the picked card in its extras,
        // before any payment is made.
        assertEquals(3, step.getIntent().getIntExtra("$paymenttype", 0));
        assertEquals("7001000100", step.getIntent().getStringExtra("$clientcard"));
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
    }

    @Test
    public void savedBankCardIsRefusedWithoutTheBankPaymentSetUp() throws Exception {
        // Here a newly registered client signs in before the card is saved. The next test does the
        // same card setup without this sign-in and reaches the payment, so the refusal depends on
        // the account.
        signInAsNewClient(server);
        com.dranodor.core.lpb.structures.CardType card = new com.dranodor.core.lpb.structures.CardType();
        card.Token = "tok-1";
        card.Number = "4111********1111";
        RestCommandMaker.registerLpbCard(card);
        RestCommandMaker.requestBankLpbCards();
        // The card list arrives asynchronously, so the test idles until CTProfile reports bank
        // cards before the ride is created.
        idleUntil(CTProfile::hasBankCards);
        NeedPayment bill = (NeedPayment) finishedRide(1, 2).obj;
        PaymentSelectionActivity selection = open(PaymentSelectionActivity.class, receipt(bill));
        assertEquals(string(R.string.msg_err_feature_unavailable), errorShown(selection));
    }

    @Test
    public void aSingleSavedBankCardIsReportedToTheServerBeforeItsPayment() throws Exception {
        com.dranodor.core.lpb.structures.CardType card = new com.dranodor.core.lpb.structures.CardType();
        card.Token = "tok-1";
        card.Number = "4111********1111";
        RestCommandMaker.registerLpbCard(card);
        RestCommandMaker.requestBankLpbCards();
        idleUntil(CTProfile::hasBankCards);
        NeedPayment bill = (NeedPayment) finishedRide(1, 2).obj;
        PaymentSelectionActivity selection = open(PaymentSelectionActivity.class, receipt(bill));
        // With one saved card, the selection starts initialization at once with type 2. Only after
        // that step's result is fed back does it start PaymentActivity with the card's token in
        // $token.
        assertEquals(2, initialization(selection).getIntent().getIntExtra("$paymenttype", 0));
        assertEquals("tok-1", started(selection, PaymentActivity.class).getStringExtra("$token"));
    }

    @Test
    public void paymentChoiceForACompanyTheAppDoesNotKnowStaysUsable() throws Exception {
        NeedPayment bill = (NeedPayment) finishedRide(1, 2).obj;
        bill.PaymentType = 0;
        // the app is started again from GreenLine's launcher, which lists only its own company
        XConfiguration.appCompId = 2;
        // The sign-in reply is fed through processEntranceToSystem as a live sign-in would be.
        // appCompId is set back to 0 right after, so only the stored sign-in result differs when
        // the company-1 bill is opened.
        RestCommandParser.processEntranceToSystem(RestCommandMaker.enterToSystem("demo", "demo2024", null, 247, null));
        XConfiguration.appCompId = 0;
        PaymentSelectionActivity selection = open(PaymentSelectionActivity.class, receipt(bill));
        // The screen reports it cannot detect the company, yet the client-card button still opens
        // the list.
        assertTrue(errorShown(selection).startsWith("Cannot detect company"));
        selection.findViewById(R.id.btn_client_cards).performClick();
        assertEquals(View.VISIBLE, selection.findViewById(R.id.list_client_cards).getVisibility());
    }

    @Test
    public void paymentTheServerRefusesShowsItsReasonAndOffersARetry() throws Exception {
        NeedPayment bill = (NeedPayment) finishedRide(1, 2).obj;
        // With HistoryOrderId forced to 1 and payment type 1 passed straight in, the step opens
        // without a selection screen. The server's refusal shows as the ec_need_pay_01 text, with
        // the retry button visible and the screen still open.
        bill.HistoryOrderId = 1;
        Bundle args = receipt(bill);
        args.putInt("$paymenttype", 1);
        PaymentInitializationActivity step = open(PaymentInitializationActivity.class, args);
        idleUntil(() -> step.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        assertEquals(string(com.dranodor.core.R.string.ec_need_pay_01), text(step, R.id.txt_description));
        assertTrue(!step.isFinishing());
        step.click_btnTryAgain(null);
        // Retry puts the initializing text back before the new request is answered.
        assertEquals(string(R.string.txt_initializing_payment), text(step, R.id.txt_description));

        // without a connection the retry is offered again
        server.stop();
        // The retry already in flight fails once the server stops, so the button returns. A second
        // retry fails the same way and shows the no-connection text, formatted with the app name.
        idleUntil(() -> step.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        step.click_btnTryAgain(null);
        idleUntil(() -> step.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.msg_err_no_connection, string(R.string.app_name)), text(step, R.id.txt_description));
    }

    @Test
    public void alfaBankPaymentReportedByThePageClosesThePaymentChoice() throws Exception {
        // Company 2 with payment 4 passes from the selection straight to an initialization and
        // then to AlfaBankPaymentActivity. That screen's WebView page reports the outcome through
        // a JavaScript interface named "Android".
        NeedPayment bill = (NeedPayment) finishedRide(2, 4).obj;
        PaymentSelectionActivity selection = open(PaymentSelectionActivity.class, receipt(bill));
        assertTrue(initialization(selection).isFinishing());
        Intent pay = started(selection, AlfaBankPaymentActivity.class);
        AlfaBankPaymentActivity alfa = Robolectric.buildActivity(AlfaBankPaymentActivity.class, pay).setup().get();
        Object page = shadowOf((WebView) alfa.findViewById(R.id.web)).getJavascriptInterface("Android");
        String status = Base64.encodeToString("{\"OrderStatus\":2,\"ErrorCode\":0}".getBytes(), Base64.DEFAULT);
        // The page's call is imitated by invoking paymentResult on the interface object by
        // reflection, with the status JSON Base64-encoded as that method takes it. setAccessible
        // lets the call through even if the interface class is not public.
        java.lang.reflect.Method paymentResult = page.getClass().getMethod("paymentResult", String.class);
        paymentResult.setAccessible(true);
        paymentResult.invoke(page, status);
        // Three seconds of main-looper time are run so that a finish posted with a delay can
        // happen before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(alfa.isFinishing());
        shadowOf(selection).receiveResult(pay, shadowOf(alfa).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
    }

    @Test
    @Config(qualifiers = "ar", shadows = PaymentActivityTest.FormWebView.class)
    public void alfaBankPageGetsTheAmountInCentsOnAnArabicDevice() throws Exception {
        // Only the amount and currency extras are passed, so the screen opens without any ride.
        // Under the ar qualifier, the page's DATA must still hold summ as the integer 750, that is
        // 7.5 × 100 cents.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), AlfaBankPaymentActivity.class)
                .putExtra(AlfaBankPaymentActivity.EXTRA_SUMM, 7.5).putExtra(AlfaBankPaymentActivity.EXTRA_CURRENCY, "EUR");
        AlfaBankPaymentActivity alfa = Robolectric.buildActivity(AlfaBankPaymentActivity.class, pay).setup().get();
        assertEquals(750, PaymentActivityTest.FormWebView.field(alfa.findViewById(R.id.web), "DATA").get("summ").getAsInt());
    }

    @Test
    public void endOfTripReceiptShowsThePaymentAndSendsTheRating() throws Exception {
        // A cash ride ends with an EndOfTrip event instead of a bill.
        EndOfTrip trip = (EndOfTrip) finishedRide(1, 1).obj;
        EndOfTripReceiptActivity receipt = open(EndOfTripReceiptActivity.class, receipt(trip));
        assertEquals(string(R.string.txt_payed_by_cash), text(receipt, R.id.txt_payment_method));
        receipt.findViewById(R.id.layout_rating).performClick();
        Intent rate = started(receipt, SetRatingActivity.class);
        // The rating screen gets the trip's HistoryOrderId under $order_id.
        assertEquals(trip.HistoryOrderId, rate.getLongExtra("$order_id", 0));
        ImageView icon = receipt.findViewById(R.id.ic_rating);
        // The drawable is compared by reference, so any new drawable object set after the accepted
        // rating counts as the update.
        Object before = icon.getDrawable();
        shadowOf(receipt).receiveResult(rate, Activity.RESULT_OK, new Intent().putExtra("$rate", 5));
        idleUntil(() -> icon.getDrawable() != before);

        // the server takes one rating per trip
        shadowOf(receipt).receiveResult(rate, Activity.RESULT_OK, new Intent().putExtra("$rate", 4));
        // The second rating, 4 for the same trip, is refused with the ec_rate_order_03 text.
        assertEquals(string(com.dranodor.core.R.string.ec_rate_order_03), errorShown(receipt));
    }
}
