/*
 * Shows two collapsible lists of a user's payment cards: bank cards fetched from the server, and
 * client cards read from CTProfile. onCreate registers CmdHandler as RestCommandParser's local
 * handler and, when LPB payments are supported, asks for the bank card list. A list reply replaces
 * the adapter's cards, and a successful registration reply asks for the list again. Adding a card
 * starts TokenRegistrationActivity, and the card it returns is sent with registerLpbCard, whose
 * reply comes back to CmdHandler. Two flags record which list is open, and refreshListVisibility
 * turns them into view visibility and arrow icons.
 */
package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.lpb.structures.DataType;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.BankLpbCardRegisterResponse;
import com.dranodor.core.netrest.commands.GetBankLpbCardsResponse;
import com.dranodor.core.payment.BankPaymentType;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.lpb.ui.TokenRegistrationActivity;
import dalrotro.xtaxer.ui.ErrorDialogActivity;
import dalrotro.xtaxer.ui.SuccessDialogActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class MyCardsActivity extends Activity
{
    private final String TAG = MyCardsActivity.class.getSimpleName();

    /**
     * Request code for TokenRegistrationActivity, checked in onActivityResult.
     */
    private final int CODE_TOKEN = 1;

    private ListView listBankCards;
    private ListView listClientCards;
    private BankCardsArrayAdapter bankCardsAdapter;
    private ClientCardsArrayAdapter clientCardsAdapter;
    private View btnAddBankCard;
    private ImageView icBankArrow;
    private ImageView icClientArrow;

    /**
     * Created in the constructor, so a no-argument Handler binds to the main looper, and
     * handleMessage can update views directly.
     */
    private Handler handler;

    /**
     * Both start false, so both lists begin collapsed. The click handlers clear the other flag
     * whenever they open one, so at most one list is open.
     */
    private boolean isBankListOpened;
    private boolean isClientListOpened;

    /**
     * Cleared in onCreate when the company lacks LPB support. While false, the bank list stays
     * hidden whatever isBankListOpened says, and no card request is sent from onCreate.
     */
    private boolean isBankCardsAllowed;

    public MyCardsActivity()
    {
        handler = new CmdHandler();
        isBankListOpened = false;
        isClientListOpened = false;

        isBankCardsAllowed = true;
	}

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Applies the locale from LocaleManager before onCreate runs, so the layout's strings and
        // getString calls resolve in that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    private void loadUI()
    {
        Drawable btnLeft = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (btnLeft != null)
        {
            ((ImageView)findViewById(R.id.btn_back)).setImageDrawable(btnLeft);
        }

        Drawable bank = ResourceManager.loadDrawable("ic_credit_lpb");
        if (bank != null)
        {
            ((ImageView)findViewById(R.id.ic_bank)).setImageDrawable(bank);
        }

        Drawable addCard = ResourceManager.loadDrawable("ic_add_card");
        if (addCard != null)
        {
            ((ImageView)findViewById(R.id.ic_add_card)).setImageDrawable(addCard);
        }

        Drawable clientCard = ResourceManager.loadDrawable("ic_client");
        if (clientCard != null)
        {
            ((ImageView)findViewById(R.id.ic_client_card)).setImageDrawable(clientCard);
        }

        Drawable arrow = ResourceManager.loadDrawable("ic_arrow_next");
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_bank_arrow)).setImageDrawable(arrow);
        }
        if (arrow != null)
        {
            ((ImageView)findViewById(R.id.ic_client_arrow)).setImageDrawable(arrow);
        }

        String color = ResourceManager.getColor("color_primary");
        if (color != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.parseColor(color));
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(color));
        }

        color = ResourceManager.getColor("color_accent_light");
        if (color != null)
        {
            ((TextView)findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(color));
        }

        color = ResourceManager.getColor("color_accent");
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_bank)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_add_card)).setTextColor(Color.parseColor(color));
        }
        if (color != null)
        {
            ((TextView)findViewById(R.id.label_client_cards)).setTextColor(Color.parseColor(color));
        }

        color = ResourceManager.getColor("color_neutral_light");
        if (color != null)
        {
            findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(color));
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_cards);

        loadUI();

        listBankCards = (ListView)findViewById(R.id.list_cards);
        // The adapter starts with the cached CTProfile.LpbCards; refreshCards replaces them once
        // the server list arrives.
        bankCardsAdapter = new BankCardsArrayAdapter(MyCardsActivity.this, CTProfile.LpbCards);
        listBankCards.setAdapter(bankCardsAdapter);

        listClientCards = (ListView)findViewById(R.id.list_client_cards);
        // Client cards are read once at creation and are not refreshed anywhere in this class.
        clientCardsAdapter = new ClientCardsArrayAdapter(MyCardsActivity.this, CTProfile.getAllClienCards());
        listClientCards.setAdapter(clientCardsAdapter);

        btnAddBankCard = findViewById(R.id.btn_addBankCard);
        icBankArrow = (ImageView)findViewById(R.id.ic_bank_arrow);
        icClientArrow = (ImageView)findViewById(R.id.ic_client_arrow);

        if (!CompanyManager.hasLpbPaymentSupport())
        {
            isBankCardsAllowed = false;
            // Hides the bank cards header, so the user cannot open the bank section.
            findViewById(R.id.btn_lpb_cards).setVisibility(View.GONE);
        }

        // Must run after the list, button and arrow views above are looked up, because it
        // dereferences them.
        refreshListVisibility();

        // The handler is registered before the request so that the reply can reach CmdHandler.
        RestCommandParser.setLocalHandler(handler);
        if (isBankCardsAllowed) RestCommandMaker.requestBankLpbCards();
    }

    /**
     * Shows the bank section only when it is both allowed and open. Each arrow uses the themed
     * icon when ResourceManager has it and the bundled R.drawable otherwise. For example,
     * allowed=true, bankOpened=true and clientOpened=false make the bank list and add button
     * visible with a down arrow, and leave the client list gone with a next arrow.
     */
    private void refreshListVisibility()
    {
        if (isBankCardsAllowed && isBankListOpened)
        {
            listBankCards.setVisibility(View.VISIBLE);
            btnAddBankCard.setVisibility(View.VISIBLE);
            Drawable icArrowDown = ResourceManager.loadDrawable("ic_arrow_down");
            if (icArrowDown != null) icBankArrow.setImageDrawable(icArrowDown);
            else icBankArrow.setImageResource(R.drawable.ic_down);
        }
        else
        {
            listBankCards.setVisibility(View.GONE);
            btnAddBankCard.setVisibility(View.GONE);
            Drawable icArrowNext = ResourceManager.loadDrawable("ic_arrow_next");
            if (icArrowNext != null) icBankArrow.setImageDrawable(icArrowNext);
            else icBankArrow.setImageResource(R.drawable.ic_next);
        }

        if (isClientListOpened)
        {
            listClientCards.setVisibility(View.VISIBLE);
            Drawable icArrowDown = ResourceManager.loadDrawable("ic_arrow_down");
            if (icArrowDown != null) icClientArrow.setImageDrawable(icArrowDown);
            else icClientArrow.setImageResource(R.drawable.ic_down);
        }
        else
        {
            listClientCards.setVisibility(View.GONE);
            Drawable icArrowNext = ResourceManager.loadDrawable("ic_arrow_next");
            if (icArrowNext != null) icClientArrow.setImageDrawable(icArrowNext);
            else icClientArrow.setImageResource(R.drawable.ic_next);
        }
    }

    private class CmdHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // The message code decides which response type msg.obj is cast to.
                case RestCommandParser.MSG_BANK_CARDS_LIST:
                {
                    Log.i(TAG, "card list received");
                    GetBankLpbCardsResponse response = (GetBankLpbCardsResponse)msg.obj;
                    if (response.isSuccess())
                    {
                        Log.i(TAG, "card list ok");
                        bankCardsAdapter.refreshCards(response.Cards);
                    }
                    else
                    {
                        Log.e(TAG, "card list error = " + response.ErrorCode);
                        // The numeric error code is shown as text in the error dialog screen.
                        showErrorDialog(String.valueOf(response.ErrorCode));
                    }
                    break;
                }
                case RestCommandParser.MSG_BANK_CARD_REGISTRATION:
                {
                    Log.i(TAG, "card registration response received");
                    BankLpbCardRegisterResponse response = (BankLpbCardRegisterResponse)msg.obj;
                    if (response.isSuccess())
                    {
                        Log.i(TAG, "registration ok");
                        sendGoogleAnalyticsEvent("cards_add_bank_success");
                        // Asks for the list again so the new card appears; that reply arrives as
                        // MSG_BANK_CARDS_LIST and refreshes the adapter.
                        RestCommandMaker.requestBankLpbCards();
                    }
                    else
                    {
                        Log.e(TAG, "registration error = " + response.ErrorCode);
                        showErrorDialog(String.valueOf(response.ErrorCode));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void shutdown()
    {
        // After this, replies no longer reach CmdHandler. It runs on the back paths; onDestroy
        // covers the other ways out.
        RestCommandParser.removeLocalHandler();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        shutdown();
        finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Passes this activity's handler, while shutdown calls the no-argument form.
        RestCommandParser.removeLocalHandler(handler);
        finish();
    }

    public void click_btnBack(View v)
    {
        Log.d(TAG, "click_btnBack()");
        shutdown();
        finish();
    }

    /**
     * Toggles the bank list. Starting with both closed, a tap here opens the bank list; a tap on
     * client cards then opens that list and closes the bank one; a second tap on client cards
     * leaves both closed.
     */
    public void click_btnBankCards(View v)
    {
        Log.d(TAG, "click_btnBankCards()");
        isBankListOpened = !isBankListOpened;
        if (isBankListOpened) isClientListOpened = false;
        refreshListVisibility();
    }

    public void click_btnClientCards(View v)
    {
        Log.d(TAG, "click_btnBankCards()");
        isClientListOpened = !isClientListOpened;
        if (isClientListOpened) isBankListOpened = false;
        refreshListVisibility();
    }

    public void click_btnAddBankCard(View v)
    {
        Log.d(TAG, "click_btnBankCards()");
        sendGoogleAnalyticsEvent("cards_add_bank");

        // Checks the profile's payment type and config rather than isBankCardsAllowed. Without an
        // LPB type and a non-null config, the user gets the feature-unavailable error instead.
        if (CTProfile.BankPaymentType == BankPaymentType.LPB && CTProfile.BankPaymentConfig != null)
        {
            startActivityForResult(new Intent(MyCardsActivity.this, TokenRegistrationActivity.class), CODE_TOKEN);
        }
        else
        {
            showErrorDialog(getString(R.string.msg_err_feature_unavailable));
        }
    }

    /**
     * Opens SuccessDialogActivity with the text under its EXTRA_INFO key.
     */
    private void showSuccessDialog(String info)
    {
        // show successful popup
        Intent i = new Intent(MyCardsActivity.this, SuccessDialogActivity.class);
        Bundle bndl = new Bundle();
        bndl.putString(SuccessDialogActivity.EXTRA_INFO, info);
        i.putExtras(bndl);
        startActivity(i);
    }

    /**
     * Opens ErrorDialogActivity with the text under its EXTRA_INFO key. It is started as a
     * separate screen, so this activity stays underneath.
     */
    private void showErrorDialog(String info)
    {
        Intent i = new Intent(MyCardsActivity.this, ErrorDialogActivity.class);
        Bundle bndl = new Bundle();
        bndl.putString(ErrorDialogActivity.EXTRA_INFO, info);
        i.putExtras(bndl);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only CODE_TOKEN is handled. A cancelled or failed token registration sends nothing.
        switch (requestCode)
        {
            case CODE_TOKEN:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    Log.i(TAG, "token reg result");
                    // With RESULT_OK the returned intent has to carry a DataType under
                    // EXTRA_DT; a null intent or a missing extra throws here.
                    Bundle bndl = data.getExtras();
                    DataType type = (DataType)bndl.getSerializable(TokenRegistrationActivity.EXTRA_DT);
                    // The registration reply arrives in CmdHandler as MSG_BANK_CARD_REGISTRATION,
                    // but only while this activity's handler is still registered.
                    RestCommandMaker.registerLpbCard(type.getCard());
                }
                break;
            }
        }
    }

    /**
     * Writes the event name to the debug log, then forwards it to the application's
     * logFirebaseEvent together with this activity.
     */
    private void sendGoogleAnalyticsEvent(String eventName)
    {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", eventName));
        // The cast requires the application class to be DranoDorApplication.
        DranoDorApplication application = (DranoDorApplication)getApplication();
        application.logFirebaseEvent(this, eventName);
    }
}
