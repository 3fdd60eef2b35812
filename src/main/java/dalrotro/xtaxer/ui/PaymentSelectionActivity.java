/*
 * Lets the user choose how to pay the NeedPayment receipt passed in the intent: cash, a saved LPB
 * bank card, AlfaBank, or a client card of the order's brand. Every choice first starts
 * PaymentInitializationActivity under a request code that names the payment type, and
 * onActivityResult decides the next step from that code. For LPB and AlfaBank the next step is a
 * bank payment screen, while cash and client card finish with RESULT_OK as soon as that first step
 * returns OK. A client card is validated by a REST call first, and its answer reaches CmdHandler,
 * which then starts the client-card step. The receipt, the two list-open flags and
 * selectedCardOrToken are shared by the click handlers and the result routing.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.lpb.structures.CardType;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.ClientCardValidationRequest;
import com.dranodor.core.netrest.commands.ClientCardValidationResponse;
import com.dranodor.core.netrest.structures.NeedPayment;
import com.dranodor.core.payment.BankPaymentType;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.ClientCard;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.DranoDorPaymentType;
import com.dranodor.core.utils.Log;

import java.util.ArrayList;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.bank.alfabank.AlfaBankPaymentActivity;
import dalrotro.xtaxer.lpb.ui.PaymentActivity;
import dalrotro.xtaxer.tp.ui.BankCardsArrayAdapter;
import dalrotro.xtaxer.tp.ui.ClientCardsArrayAdapter;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class PaymentSelectionActivity extends Activity
{
    private final String TAG = PaymentSelectionActivity.class.getSimpleName();

    /**
     * Key under which the caller puts the serializable NeedPayment; onCreate reads it before doing
     * any other setup.
     */
    public static final String
            EXTRA_RECEIPT = "$receipt";

    /**
     * Each request code tells onActivityResult which screen returned. The first two mark the bank
     * payment screens. The CODE_REQUEST_* codes mark the server notification step for one payment
     * type each, so the values must all differ.
     */
    private final int
            CODE_LPB_PAYMENT = 11112,
            CODE_ALFABANK_PAYMENT = 11113,
            CODE_REQUEST_ALFABANK = 11121,
            CODE_REQUEST_LPB = 11122,
            CODE_REQUEST_CLIENTCARD = 11123,
            CODE_REQUEST_CASH = 11124,
            CODE_REQUEST_NONE = 11125;

    /**
     * Supplies price, currency and both order ids to every payment screen, and its PaymentType
     * decides which buttons stay on screen.
     */
    private NeedPayment receipt;
    private ListView listBankCards, listClientCards;
    private BankCardsArrayAdapter bankCardsAdapter;
    private ClientCardsArrayAdapter clientCardsAdapter;
    private ImageView icBankArrow, icClientArrow;
    /**
     * Set when a bank card is tapped, or the only one is taken by the bank cards button, and read
     * by makeLpbPayment only after the server step for CODE_REQUEST_LPB returns OK.
     */
    private String selectedCardOrToken = "";
    /**
     * At most one list is open at a time, because opening either list clears the other flag.
     * isLpbCardsAllowed turns false when the company lacks LPB support, and then the bank list
     * stays hidden whatever isBankListOpened says.
     */
    private boolean
            isBankListOpened = false,
            isClientListOpened = false,
            isLpbCardsAllowed = true;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with the app's chosen locale, so getString and layouts use that
        // language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Each icon or color that ResourceManager supplies replaces the one in the layout, and a null
     * keeps the layout's own. Color.parseColor throws IllegalArgumentException on a string it
     * cannot parse.
     */
    private void loadUI()
    {
        Drawable drawable = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (drawable != null)
            ((ImageView) findViewById(R.id.btn_back)).setImageDrawable(drawable);

        drawable = ResourceManager.loadDrawable("ic_cash");
        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_cash)).setImageDrawable(drawable);

        drawable = ResourceManager.loadDrawable("ic_credit_lpb");
        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_credit_lpb)).setImageDrawable(drawable);

        drawable = ResourceManager.loadDrawable("ic_credit_alfa");
        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_credit_alfa)).setImageDrawable(drawable);

        drawable = ResourceManager.loadDrawable("ic_client");
        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_client)).setImageDrawable(drawable);

        drawable = ResourceManager.loadDrawable("ic_arrow_next");
        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_cash_arrow)).setImageDrawable(drawable);

        // The one ic_arrow_next drawable loaded above is reused for all four arrows, so each null
        // check tests that same value.
        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_bank_arrow)).setImageDrawable(drawable);

        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_alfabank_arrow)).setImageDrawable(drawable);

        if (drawable != null)
            ((ImageView) findViewById(R.id.ic_client_arrow)).setImageDrawable(drawable);

        String color = ResourceManager.getColor("color_primary");
        if (color != null)
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(color));

        color = ResourceManager.getColor("color_accent_light");
        if (color != null)
            ((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(color));

        color = ResourceManager.getColor("color_accent");
        if (color != null)
            ((TextView) findViewById(R.id.txt_cash)).setTextColor(Color.parseColor(color));

        // The color_accent value is likewise reused for all four option labels.
        if (color != null)
            ((TextView) findViewById(R.id.txt_credit_lpb)).setTextColor(Color.parseColor(color));

        if (color != null)
            ((TextView) findViewById(R.id.txt_credit_alfa)).setTextColor(Color.parseColor(color));

        if (color != null)
            ((TextView) findViewById(R.id.txt_client)).setTextColor(Color.parseColor(color));

        color = ResourceManager.getColor("color_neutral");
        if (color != null)
            ((TextView) findViewById(R.id.label_info)).setTextColor(Color.parseColor(color));

        color = ResourceManager.getColor("color_neutral_light");
        if (color != null)
            findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_selection);

        loadUI();

        receipt = (NeedPayment)
                getIntent().getExtras().getSerializable(EXTRA_RECEIPT);
        // A missing receipt ends setup here, leaving both lists without adapters or listeners.
        if (receipt == null)
        {
            Log.e(TAG, "receipt is null");
            return;
        }

        listBankCards = findViewById(R.id.list_cards);
        listClientCards = findViewById(R.id.list_client_cards);
        // Assigned before the company check, because the buttons stay usable without a company
        // and every branch ends up in refreshListVisibility, which uses both arrows.
        icBankArrow = findViewById(R.id.ic_bank_arrow);
        icClientArrow = findViewById(R.id.ic_client_arrow);

        // check that lpb payments is allowed
        Log.d(TAG, "company = " + CurrentOrder.orderData.BrandId);
        // BrandId is cast to int for the company lookup. The same id, uncast, is the key into
        // CTProfile.ClientCards below.
        Company company = CompanyManager.getById((int) CurrentOrder.orderData.BrandId);
        if (company == null)
        {
            Log.d(TAG, "cannot detect company " + CurrentOrder.orderData.BrandId);
            // The error dialog opens over this screen, which stays open with no lists filled.
            showErrorDialog("Cannot detect company " + CurrentOrder.orderData.BrandId);
            return;
        }

        if (!company.hasLpbPaymentSupport())
        {
            Log.d(TAG, "no LPB support");
            isLpbCardsAllowed = false;
            // With LPB off, bankCardsAdapter is never created. click_btnBankCards therefore always
            // takes its toggle branch, and refreshListVisibility keeps the list hidden.
            findViewById(R.id.btn_bank_cards).setVisibility(View.GONE);
            findViewById(R.id.spacer_bank_cards).setVisibility(View.GONE);
        }

        if (!company.hasAlfaBankPaymentSupport())
        {
            Log.d(TAG, "no AlfaBank support");
            findViewById(R.id.btn_alfabank_cards).setVisibility(View.GONE);
            findViewById(R.id.spacer_alfabank_cards).setVisibility(View.GONE);
        }

        // LPB cards
        if (isLpbCardsAllowed)
        {
            Log.d(TAG, "LPB allowed");
            // fill list of bank cards
            bankCardsAdapter = new BankCardsArrayAdapter(this, CTProfile.LpbCards);
            listBankCards.setAdapter(bankCardsAdapter);
            listBankCards.setOnItemClickListener(bankCardClickListener);
        }

        // client cards
        ArrayList<ClientCard> cards = CTProfile.ClientCards.get(CurrentOrder.orderData.BrandId);
        if (cards == null)
            Log.e(TAG, "company cards = null");
        else
            Log.d(TAG, "company cards count = " + cards.size());
        if (cards != null)
        {
            clientCardsAdapter = new ClientCardsArrayAdapter(this, cards);
            Log.d(TAG, "Client cards count = " + clientCardsAdapter.getCount());
            listClientCards.setAdapter(clientCardsAdapter);
            listClientCards.setOnItemClickListener(clientCardClickListener);
        }

        // Payment type by Receipt
        if (receipt.PaymentType == DranoDorPaymentType.LPB)
        {
            findViewById(R.id.btn_cash).setVisibility(View.GONE);
            findViewById(R.id.btn_client_cards).setVisibility(View.GONE);

            Log.w(TAG, "perform auto click bank cards button");
            click_btnBankCards(findViewById(R.id.btn_bank_cards));
        }
        else if (receipt.PaymentType == DranoDorPaymentType.ALFABANK)
        {
            findViewById(R.id.btn_cash).setVisibility(View.GONE);
            findViewById(R.id.btn_client_cards).setVisibility(View.GONE);
            findViewById(R.id.btn_bank_cards).setVisibility(View.GONE);

            Log.w(TAG, "perform auto click alfa-bank button");
            click_btnAlfaBankCards(findViewById(R.id.btn_bank_cards));
        }
        else
        {
            // Any other payment type keeps every supported button, with both lists closed because
            // both flags start false.
            refreshListVisibility();
        }
    }

    /**
     * Brings both lists and their arrows in line with the flags: a down arrow for an open list, a
     * next arrow for a closed one. When ResourceManager has no themed arrow, the bundled
     * R.drawable is used instead.
     */
    private void refreshListVisibility()
    {
        if (isLpbCardsAllowed && isBankListOpened)
        {
            listBankCards.setVisibility(View.VISIBLE);

            Drawable draw = ResourceManager.loadDrawable("ic_arrow_down");
            if (draw != null)
                icBankArrow.setImageDrawable(draw);
            else
                icBankArrow.setImageResource(R.drawable.ic_down);
        }
        else
        {
            listBankCards.setVisibility(View.GONE);

            Drawable draw = ResourceManager.loadDrawable("ic_arrow_next");
            if (draw != null)
                icBankArrow.setImageDrawable(draw);
            else
                icBankArrow.setImageResource(R.drawable.ic_next);
        }

        if (isClientListOpened)
        {
            listClientCards.setVisibility(View.VISIBLE);
            Drawable draw = ResourceManager.loadDrawable("ic_arrow_down");
            if (draw != null)
                icClientArrow.setImageDrawable(draw);
            else
                icClientArrow.setImageResource(R.drawable.ic_down);
        }
        else
        {
            listClientCards.setVisibility(View.GONE);
            Drawable draw = ResourceManager.loadDrawable("ic_arrow_next");
            if (draw != null)
                icClientArrow.setImageDrawable(draw);
            else
                icClientArrow.setImageResource(R.drawable.ic_next);
        }
    }

    /**
     * Bank cards button click event handler
     *
     * @param view view
     */
    public void click_btnBankCards(View view)
    {
        Log.d(TAG, "click_btnBankCards()");

        // check cards count (no adapter when LPB is not supported)
        if (bankCardsAdapter != null && bankCardsAdapter.getCount() == 1)
        {
            CardType type = bankCardsAdapter.getItem(0);
            sendGoogleAnalyticsEvent("pay_bank_card");

            // An LPB payment needs the profile's bank payment type to be LPB and a non-null
            // config. Otherwise only the error dialog appears and no server step starts.
            if (CTProfile.BankPaymentType == BankPaymentType.LPB && CTProfile.BankPaymentConfig != null)
            {
                // as for a tapped card: the server learns the type first, then makeLpbPayment runs
                paymentTypeNotificationForServer(CODE_REQUEST_LPB, DranoDorPaymentType.LPB);
                selectedCardOrToken = type.getToken();
            }
            else
            {
                showErrorDialog(getString(R.string.msg_err_feature_unavailable));
            }
        }
        else
        {
            isBankListOpened = !isBankListOpened;

            if (isBankListOpened)
            {
                isClientListOpened = false;
            }

            refreshListVisibility();
        }
    }

    /**
     * Payment types other than client card send an empty card number.
     */
    private void paymentTypeNotificationForServer(int code, int paymentType)
    {
        paymentTypeNotificationForServer(code, paymentType, "");
    }

    /**
     * Starts the server notification step with the payment type, the receipt and the card number.
     * Its result comes back to onActivityResult under code, which picks what happens next.
     */
    private void paymentTypeNotificationForServer(int code, int paymentType, String clientCard)
    {
        Log.d(TAG, "paymentTypeNotificationForServer");

        Bundle args = new Bundle();
        args.putInt(PaymentInitializationActivity.EXTRA_PT, paymentType);
        args.putSerializable(PaymentInitializationActivity.EXTRA_RECEIPT, receipt);
        args.putString(PaymentInitializationActivity.EXTRA_CLIENT_CARD, clientCard);

        Intent intent = new Intent(this, PaymentInitializationActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, code);
    }

    /**
     * Shows no list; the AlfaBank payment screen starts only after the CODE_REQUEST_ALFABANK step
     * returns OK.
     */
    public void click_btnAlfaBankCards(View view)
    {
        Log.d(TAG, "click_btnAlfaBank()");

        paymentTypeNotificationForServer(CODE_REQUEST_ALFABANK, DranoDorPaymentType.ALFABANK);
    }

    /**
     * Passes the amount, currency name and code, and both order ids; the outcome returns as
     * CODE_ALFABANK_PAYMENT.
     */
    private void makeAlfabankPayment()
    {
        Bundle args = new Bundle();
        args.putDouble(AlfaBankPaymentActivity.EXTRA_SUMM, receipt.Price);
        args.putString(AlfaBankPaymentActivity.EXTRA_CURRENCY, receipt.Currency);
        args.putString(AlfaBankPaymentActivity.EXTRA_CURRENCY_CODE, receipt.CurrencyCode);
        args.putLong(AlfaBankPaymentActivity.EXTRA_HIST_ORDER_ID, receipt.HistoryOrderId);
        args.putLong(AlfaBankPaymentActivity.EXTRA_SHARED_ORDER_ID, receipt.SharedOrderId);

        Intent intent = new Intent(this, AlfaBankPaymentActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, CODE_ALFABANK_PAYMENT);
    }

    /**
     * Sends the token chosen earlier together with the receipt's amount, currency and order ids;
     * the outcome returns as CODE_LPB_PAYMENT.
     */
    private void makeLpbPayment()
    {
        Bundle args = new Bundle();
        args.putString(PaymentActivity.EXTRA_TOKEN, selectedCardOrToken);
        args.putDouble(PaymentActivity.EXTRA_SUMM, receipt.Price);
        args.putString(PaymentActivity.EXTRA_CURRENCY, receipt.Currency);
        args.putLong(PaymentActivity.EXTRA_HIST_ORDER_ID, receipt.HistoryOrderId);
        args.putLong(PaymentActivity.EXTRA_SHARED_ORDER_ID, receipt.SharedOrderId);

        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, CODE_LPB_PAYMENT);
    }

    /**
     * Only shows or hides the client list, and opening it closes the bank list. Paying starts from
     * clientCardClickListener.
     */
    public void click_btnClientCards(View view)
    {
        Log.d(TAG, "click_btnClientCards()");

        isClientListOpened = !isClientListOpened;
        if (isClientListOpened)
        {
            isBankListOpened = false;
        }
        refreshListVisibility();
    }

    /**
     * Cash needs no card, so the activity finishes with RESULT_OK as soon as the server step
     * returns OK.
     */
    public void click_btnCashPayment(View view)
    {
        Log.d(TAG, "click_btnCashPayment()");
        sendGoogleAnalyticsEvent("pay_cash");

        paymentTypeNotificationForServer(CODE_REQUEST_CASH, DranoDorPaymentType.CASH);
    }

    /**
     * Called by CmdHandler only after the card passed validation; the number travels as
     * EXTRA_CLIENT_CARD.
     */
    public void requestClientCardPayment(String clientCard)
    {
        paymentTypeNotificationForServer(CODE_REQUEST_CLIENTCARD, DranoDorPaymentType.CLIENT_CARD, clientCard);
    }

    /**
     * Sends the brand id, card number, UI language and price for server validation. The answer
     * arrives later at CmdHandler as MSG_VALIDATE_CARD.
     */
    public void requestClientCardValidation(String clientCard)
    {
        ClientCardValidationRequest clientCardValidationRequest = new ClientCardValidationRequest();
        clientCardValidationRequest.BrandId = CurrentOrder.orderData.BrandId;
        clientCardValidationRequest.CardNumber = clientCard;
        clientCardValidationRequest.Language = LocaleManager.getLocale(getResources()).getLanguage();
        clientCardValidationRequest.Price = receipt.Price;
        // Registered before the request is sent, so the handler is already in place when the
        // response is parsed.
        RestCommandParser.setLocalHandler(handler);
        RestCommandMaker.validateClientCard(clientCardValidationRequest);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        shutdown();
        finish();
    }

    private void shutdown()
    {
    }

    /**
     * Closes any server-notification screen still open for this activity, and detaches from
     * RestCommandParser, before it goes away.
     */
    public void onDestroy()
    {
        // Detaches the handler so a late validation response no longer reaches this activity.
        RestCommandParser.removeLocalHandler(handler);
        // The bank payment screens, started with CODE_LPB_PAYMENT and CODE_ALFABANK_PAYMENT, are
        // not in this list and are not closed here.
        finishActivity(CODE_REQUEST_ALFABANK);
        finishActivity(CODE_REQUEST_CASH);
        finishActivity(CODE_REQUEST_CLIENTCARD);
        finishActivity(CODE_REQUEST_LPB);
        finishActivity(CODE_REQUEST_NONE);

        super.onDestroy();
        finish();
    }

    /**
     * Back button click event handler
     *
     * @param view view
     */
    public void click_btnBack(View view)
    {
        Log.d(TAG, "click_btnBack()");
        setResult(Activity.RESULT_CANCELED);
        shutdown();
        finish();
    }

    /**
     * Routes each returning screen to its next step. An LPB trace: CODE_REQUEST_LPB returns OK, so
     * makeLpbPayment runs. If CODE_LPB_PAYMENT then returns OK, this activity finishes with
     * RESULT_OK; if not, a NONE notification is sent. No case handles CODE_REQUEST_NONE, so after
     * that step the screen stays open for another choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult()");

        switch (requestCode)
        {
            case CODE_LPB_PAYMENT:
                if (resultCode == Activity.RESULT_OK)
                {
                    sendGoogleAnalyticsEvent("pay_LPB_success");
                    shutdown();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else
                {
                    // cancelled or failed
                    Log.w(TAG, "Failed bank transaction, send notification to XTAXI...");

                    paymentTypeNotificationForServer(CODE_REQUEST_NONE, DranoDorPaymentType.NONE);
                }
                break;

            case CODE_ALFABANK_PAYMENT:
                if (resultCode == Activity.RESULT_OK)
                {
                    shutdown();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else
                {
                    // failed
                    Log.w(TAG, "Failed alfa-bank transaction, send notification to XTAXI...");

                    paymentTypeNotificationForServer(CODE_REQUEST_NONE, DranoDorPaymentType.NONE);
                }
                break;

            // A non-OK result from a server step here, as for LPB below, starts nothing and leaves
            // the screen open.
            case CODE_REQUEST_ALFABANK:
                if (resultCode == Activity.RESULT_OK)
                    makeAlfabankPayment();
                break;

            // Cash and client card are complete once the server step accepts them.
            case CODE_REQUEST_CLIENTCARD:
            case CODE_REQUEST_CASH:
                if (resultCode == Activity.RESULT_OK)
                {
                    shutdown();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;

            case CODE_REQUEST_LPB:
                if (resultCode == Activity.RESULT_OK)
                    makeLpbPayment();
                break;
        }
    }

    /**
     * Created in a field initializer while the activity is built, so it takes the looper of that
     * thread and handles messages there.
     */
    private class CmdHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // client card validation response
                case RestCommandParser.MSG_VALIDATE_CARD:
                    // The handler is removed after the first validation response, so each
                    // validation request is followed by one answer only.
                    RestCommandParser.removeLocalHandler();
                    ClientCardValidationResponse clientCardValidationResponse = (ClientCardValidationResponse) msg.obj;
                    // Both request success and IsValid are required. The card number used for
                    // payment is the one in the response, and any failure shows the response's
                    // status text instead.
                    if (clientCardValidationResponse.isSuccess() && clientCardValidationResponse.IsValid)
                    {
                        sendGoogleAnalyticsEvent("pay_client_card");
                        requestClientCardPayment(clientCardValidationResponse.CardNumber);
                    }
                    else
                    {
                        showErrorDialog(clientCardValidationResponse.getStatus(PaymentSelectionActivity.this));
                    }
                    break;
            }
        }
    }

    private Handler handler = new CmdHandler();

    /**
     * Bank card list item click event handler
     */
    private AdapterView.OnItemClickListener bankCardClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
        {
            // The index refers to bankCardsAdapter, which exists only when LPB is allowed, because
            // the listener is set only then.
            CardType type = bankCardsAdapter.getItem(index);
            sendGoogleAnalyticsEvent("pay_bank_card");

            if (CTProfile.BankPaymentType == BankPaymentType.LPB && CTProfile.BankPaymentConfig != null)
            {
                // request payment type - confirmation from server
                Log.w(TAG, "sending bank selection notification to XTAXI");
                paymentTypeNotificationForServer(CODE_REQUEST_LPB, DranoDorPaymentType.LPB);
                selectedCardOrToken = type.getToken();
            }
            else
            {
                showErrorDialog(getString(R.string.msg_err_feature_unavailable));
            }
        }
    };

    /**
     * A tap does not pay at once. It sends the card for validation, and payment starts only from
     * CmdHandler on a valid answer.
     */
    private AdapterView.OnItemClickListener clientCardClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
        {
            ClientCard card = clientCardsAdapter.getItem(index);
            requestClientCardValidation(card.Number);
        }
    };

    /**
     * Started without a result, so this activity stays open under the dialog.
     */
    private void showErrorDialog(String errorText)
    {
        Intent errorDialog = new Intent(this, ErrorDialogActivity.class);
        Bundle args = new Bundle();
        args.putString(ErrorDialogActivity.EXTRA_INFO, errorText);
        errorDialog.putExtras(args);
        startActivity(errorDialog);
    }

    /**
     * Events sent from this screen are pay_bank_card, pay_cash, pay_client_card and
     * pay_LPB_success.
     */
    private void sendGoogleAnalyticsEvent(String value)
    {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", value));

        // Assumes the app's Application class is DranoDorApplication; events go through its
        // logFirebaseEvent.
        DranoDorApplication application = (DranoDorApplication) getApplication();
        application.logFirebaseEvent(this, value);
    }
}
