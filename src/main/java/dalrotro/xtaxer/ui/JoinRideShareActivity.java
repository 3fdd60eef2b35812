/*
 * Shows a shared ride order passed in by the caller and lets the user join it with a chosen number
 * of seats and a payment method. onCreate applies themed icons and colors, reads the order and its
 * company, and init fills the views and wires the seat plus and minus buttons. The payment choice
 * returns through onActivityResult, and a client card is first sent to the server, with its
 * verdict arriving on CmdHandler. The join button opens a yes/no dialog, and only a confirmed
 * answer lets makeOrder send a JoinRsoRequest, whose reply reaches CmdHandler on the UI thread and
 * ends the activity with a result.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.ClientCardValidationRequest;
import com.dranodor.core.netrest.commands.ClientCardValidationResponse;
import com.dranodor.core.netrest.commands.rso.JoinRsoRequest;
import com.dranodor.core.netrest.commands.rso.JoinRsoResponse;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.AvailableCompanies;
import com.dranodor.core.utils.DranoDorPaymentType;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class JoinRideShareActivity extends Activity {

    private final String TAG = JoinRideShareActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult, which onActivityResult switches on to tell the
     * payment picker's reply from the confirmation dialog's reply.
     */
    private final byte CODE_PAYMENT_SELECTION = 6;
    private final byte CODE_RSO_CONFIRM = 16;

    /**
     * Key under which the caller stores the RSOrderSimple; onCreate reads it with getSerializable
     * and casts it.
     */
    public static final String EXTRA_ORDER = "$rsorder";

    /**
     * elapsedRealtime of the last accepted tap on the payment row, passed to Utils.isDoubleClick
     * to ignore a quick second tap.
     */
    private long lastClickTime = 0;

    private RSOrderSimple order;

    /**
     * Receives both the client card validation reply, once registered with RestCommandParser, and
     * the join result posted by JoinRsoTask. It is created with the activity, so it uses the
     * looper of the thread that builds the activity.
     */
    private CmdHandler handler = new CmdHandler();

    /**
     * Seats to request. It starts at 0 and init raises it to 1, and the click listeners keep it at
     * least 1 and stop adding once it plus UsedSeatCount reaches TotalSeatCount.
     */
    private int rsoSlots;
    /**
     * Payment type code from PaymentPreSelectionActivity; 0 until one is picked and reset to NONE
     * when a card fails validation.
     */
    private int pickedPaymentMethod;
    /**
     * Card number kept only after the server accepted it; cleared for cash, bank or any other
     * method.
     */
    private String pickedClientCard = "";

    private TextView txtCompanyName;
    private TextView txtTimeChooser;
    private TextView txtAddressFrom;
    private TextView txtAddressTo;
    private TextView txtPaymentMethod;
    private TextView txtRsoSlots;
    private ImageView icCar;
    private ImageView icAddRsoSlot;
    private ImageView icRemoveRsoSlot;
    private SwitchCompat switchRideShare;
    private LinearLayout layoutRideshare;

    /**
     * Set in onCreate from the order's company id, falling back to the default company.
     */
    private Company company = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleManager so resources and strings resolve in the
        // app's chosen locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Applies icons and colors looked up by name in ResourceManager. Each one is applied only when
     * the lookup returns non-null, so the layout's own defaults stay otherwise. Color strings go
     * through Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
     */
    private void loadUI() {

        Drawable d = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (d != null) {
            ImageView i = findViewById(R.id.btn_cancel);
            i.setImageDrawable(d);
        }

        d = ResourceManager.loadDrawable("ic_order_from");
        if (d != null) {
            ImageView i = findViewById(R.id.ic_order_from);
            i.setImageDrawable(d);
        }

        d = ResourceManager.loadDrawable("ic_order_to");
        if (d != null) {
            ImageView i = findViewById(R.id.ic_order_to);
            i.setImageDrawable(d);
        }

        d = ResourceManager.loadDrawable("ic_order_time");
        if (d != null) {
            ImageView i = findViewById(R.id.ic_order_time);
            i.setImageDrawable(d);
        }

        d = ResourceManager.loadDrawable("ic_order_payment");
        if (d != null) {
            ImageView i = findViewById(R.id.ic_order_payment);
            i.setImageDrawable(d);
        }

        d = ResourceManager.loadDrawable("ic_arrow_next");
        if (d != null) {
            ImageView i = findViewById(R.id.ic_order_payment_arrow);
            i.setImageDrawable(d);
        }

        // ------------------- colors -------------------------------------------

        String s = ResourceManager.getColor("color_primary");
        if (s != null) {
            // setStatusBarColor exists only from API 21, so on older devices only the top bar,
            // join button and company name take the primary color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor(s));
            }
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(s));
            Button btn = findViewById(R.id.btn_join);
            btn.setBackgroundColor(Color.parseColor(s));
            TextView txt = findViewById(R.id.txt_comp_name);
            txt.setTextColor(Color.parseColor(s));
        }

        s = ResourceManager.getColor("color_primary_light");
        if (s != null) {
            findViewById(R.id.layout_payment).setBackgroundColor(Color.parseColor(s));
        }

        s = ResourceManager.getColor("color_accent_light");
        if (s != null) {
            TextView t = findViewById(R.id.txt_title_top_bar);
            t.setTextColor(Color.parseColor(s));
        }

        // The same color_accent value s is reused for the marker and the five labels below it, so
        // each of the following checks repeats this test.
        s = ResourceManager.getColor("color_accent");
        if (s != null) {
            findViewById(R.id.selecion_marker).setBackgroundColor(Color.parseColor(s));
        }

        if (s != null) {
            TextView t = findViewById(R.id.txt_from);
            t.setTextColor(Color.parseColor(s));
        }

        if (s != null) {
            TextView t = findViewById(R.id.label_address_to);
            t.setTextColor(Color.parseColor(s));
        }

        if (s != null) {
            TextView t = findViewById(R.id.txt_time_chooser);
            t.setTextColor(Color.parseColor(s));
        }

        if (s != null) {
            TextView t = findViewById(R.id.txt_rideshare);
            t.setTextColor(Color.parseColor(s));
        }

        if (s != null) {
            TextView t = findViewById(R.id.txt_slots);
            t.setTextColor(Color.parseColor(s));
        }


        // As with the accent color, one color_neutral value is reused for the three detail texts
        // below.
        s = ResourceManager.getColor("color_neutral");
        if (s != null) {
            TextView t = findViewById(R.id.txt_address_from);
            t.setTextColor(Color.parseColor(s));
        }

        if (s != null) {
            TextView t = findViewById(R.id.txt_address_to);
            t.setTextColor(Color.parseColor(s));
        }

        if (s != null) {
            TextView t = findViewById(R.id.txt_payment_method);
            t.setTextColor(Color.parseColor(s));
        }

        s = ResourceManager.getColor("color_neutral_light");
        if (s != null) {
            findViewById(R.id.separator).setBackgroundColor(Color.parseColor(s));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.join_rideshare);

        // Runs before the order is read because it depends only on the layout and ResourceManager.
        loadUI();

        sendGoogleAnalyticsEvent("details_open");

        // The caller must supply extras with EXTRA_ORDER; otherwise b or the order is null and the
        // next lines throw.
        Bundle b = getIntent().getExtras();

        order = (RSOrderSimple) b.getSerializable(EXTRA_ORDER);

        // The id is narrowed to int for the lookup. An unknown id gives the default company, which
        // init, makeOrder and the payment picker then use.
        company = CompanyManager.getById((int) order.CompanyId);
        if (company == null) {
            company = CompanyManager.getDefaultCompany();
        }

        txtCompanyName = findViewById(R.id.txt_comp_name);
        switchRideShare = findViewById(R.id.sw_rideshare);
        layoutRideshare = findViewById(R.id.layout_rideshare);
        layoutRideshare.setEnabled(false);

        txtTimeChooser = findViewById(R.id.txt_time_chooser);

        txtAddressFrom = findViewById(R.id.txt_address_from);
        txtAddressTo = findViewById(R.id.txt_address_to);
        txtPaymentMethod = findViewById(R.id.txt_payment_method);
        txtRsoSlots = findViewById(R.id.txt_slots);
        icAddRsoSlot = findViewById(R.id.ic_add_rso_slot);
        icRemoveRsoSlot = findViewById(R.id.ic_add_remove_slot);
        icCar = findViewById(R.id.img_comp_car);

        // Needs order, company and the views found above to be set first.
        init();
    }

    /**
     * Fills the screen from order and company and sets up the seat counter; it does not change the
     * order.
     */
    private void init() {

        if (order.ADDR_FROM != null) {
            txtAddressFrom.setText(order.ADDR_FROM.toOrderDetailsString());
        }
        if (order.ADDR_TO != null) {
            txtAddressTo.setText(order.ADDR_TO.toOrderDetailsString());
        }

        txtCompanyName.setText(company.getName().toUpperCase());

        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        // The order time is shown as a date only when it is later than the Utils.getFixCalendar
        // time plus RSO_DELAY minutes. For example, with that calendar at 10:00 and RSO_DELAY of
        // 15, an order at 10:20 shows its date and time, while one at 10:10 shows the "now" text.
        Date pickerDate = order.OrderTime;
        Calendar advanceCalendar = Utils.getFixCalendar();
        advanceCalendar.add(Calendar.MINUTE, XConfiguration.RSO_DELAY);

        if (pickerDate.compareTo(advanceCalendar.getTime()) > 0) {
            txtTimeChooser.setText(format.format(pickerDate));
        } else {
            txtTimeChooser.setText(getString(R.string.txt_now));
        }

        // The cast expects the company's pick marker to be a BitmapDrawable; any other drawable
        // type throws ClassCastException.
        BitmapDrawable db = (BitmapDrawable) company.getCarCompPickMarker(this);
        Bitmap bmp = db.getBitmap();

        icCar.setImageBitmap(bmp);

        switchRideShare.setChecked(true);

        icAddRsoSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[click] - add rso slot");
                // Adds a seat only while requested plus used seats stay below the total. With 2
                // used of 4 and rsoSlots 1, a tap gives 2 ("(2) 4/4"), and a further tap leaves it
                // at 2.
                if (rsoSlots + order.UsedSeatCount < order.TotalSeatCount) {
                    rsoSlots++;
                }
                txtRsoSlots.setText(String.format(Locale.getDefault(), "(%d) %d/%d", rsoSlots, (rsoSlots + order.UsedSeatCount), order.TotalSeatCount));
            }
        });

        icRemoveRsoSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[click] - remove rso slot");
                // The floor is 1, so a join never requests zero seats.
                if (rsoSlots > 1) {
                    rsoSlots--;
                }
                txtRsoSlots.setText(String.valueOf(rsoSlots));
                txtRsoSlots.setText(String.format(Locale.getDefault(), "(%d) %d/%d", rsoSlots, (rsoSlots + order.UsedSeatCount), order.TotalSeatCount));
            }
        });

        // First fill starts the request at one seat. Example: UsedSeatCount 1, TotalSeatCount 4
        // shows "(1) 2/4".
        if (rsoSlots == 0) {
            rsoSlots = 1;
        }
        // Label format is "(requested) used-plus-requested/total".
        txtRsoSlots.setText(String.format(Locale.getDefault(), "(%d) %d/%d", rsoSlots, (rsoSlots + order.UsedSeatCount), order.TotalSeatCount));
    }



    @Override
    public void onBackPressed() {
        // Default back handling follows, which finishes with Activity's default result of
        // RESULT_CANCELED.
        shutdown();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Unregisters the handler that onActivityResult registers for card validation, so
        // RestCommandParser stops delivering to this instance.
        RestCommandParser.removeLocalHandler(handler);
        super.onDestroy();
        finish();
    }

    @SuppressWarnings("unused")
    public void click_btnCancel(View view) {
        // Ends with RESULT_CANCELED so the caller can tell a cancel from a join.
        shutdown();
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * doInBackground starts its own Thread for the network call and returns at once, so the task
     * itself finishes before the reply arrives. The reply reaches CmdHandler through
     * runOnUiThread.
     */
    private class JoinRsoTask extends AsyncTask<JoinRsoRequest, Void, Void> {

        @Override
        protected Void doInBackground(JoinRsoRequest... params) {

            final JoinRsoRequest request = params[0];
            // Adds the configured key to the request before it is sent.
            request.Key = XConfiguration.key;

            Runnable doInBackgroundRunnable = new Runnable() {
                @Override
                public void run() {
                    // A null response stands for no connection and is still posted, so CmdHandler
                    // can report it.
                    final JoinRsoResponse response = RestCommandMaker.joinRso(request);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.obtainMessage(handler.MSG_JOIN_RSO_RESULT, response).sendToTarget();
                            }
                        }
                    });
                }
            };

            Thread th = new Thread(doInBackgroundRunnable);
            th.start();

            return null;
        }
    }

    @SuppressWarnings("unused")
    public void click_btnJoinRso(View view) {
        Intent intent = new Intent(this, DialogYesNoActivity.class);
        Bundle b = new Bundle();
        b.putString(DialogYesNoActivity.EXTRA_TITLE, getResources().getString(R.string.title_rso_confirm));
        b.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.msg_rso_join_confirm));
        intent.putExtras(b);
        startActivityForResult(intent, CODE_RSO_CONFIRM);
    }

    private void makeOrder() {

        // Stops before building a request when AvailableCompanies marks the company unavailable,
        // and shows an error with the company name formatted in.
        if(!AvailableCompanies.available(company.getId())) {
            showErrorDialog(String.format(getString(R.string.msg_err_server_down), company.name));
            return;
        }

        // The request takes the current picks as they stand: PaymentType stays 0 if nothing was
        // picked, and ClientCardNumber is empty unless a card was accepted.
        JoinRsoRequest request = new JoinRsoRequest();
        request.OrderSharedId = order.SharedOrderId;
        request.ClientCardNumber = pickedClientCard;
        request.PaymentType = pickedPaymentMethod;
        request.SeatCount = rsoSlots;

        JoinRsoTask task = new JoinRsoTask();
        task.execute(request);
    }

    @SuppressWarnings("unused")
    public void click_btnPaymentMethod(View view) {
        Log.d(TAG, "click_btnPaymentMethod()");
        // A tap counted as a double click is dropped, so the picker is not opened twice.
        if (Utils.isDoubleClick(lastClickTime)) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        Bundle b = new Bundle();
        b.putLong(PaymentPreSelectionActivity.EXTRA_COMPANY_ID, company.getId());
        Intent intent = new Intent(JoinRideShareActivity.this, PaymentPreSelectionActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, CODE_PAYMENT_SELECTION);
    }

    /**
     * Handles the client card validation reply and the join result, both on the thread of the
     * handler's looper.
     */
    private class CmdHandler extends Handler {

        final byte MSG_JOIN_RSO_RESULT = 122;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RestCommandParser.MSG_VALIDATE_CARD:
                    final ClientCardValidationResponse res = (ClientCardValidationResponse) msg.obj;
                    // A card is kept only when the call succeeded and the card is valid. Otherwise
                    // the choice is dropped, as with no method picked, so the join request
                    // carries neither the card type nor a card.
                    if (res.isSuccess() && res.IsValid) {
                        pickedClientCard = res.CardNumber;
                        txtPaymentMethod.setText(pickedClientCard);
                    } else {
                        pickedClientCard = "";
                        pickedPaymentMethod = DranoDorPaymentType.NONE;
                        txtPaymentMethod.setText(getString(R.string.label_pay));
                        showErrorDialog("", res.getStatus(JoinRideShareActivity.this));
                    }
                    break;
                case MSG_JOIN_RSO_RESULT:
                    final JoinRsoResponse joinResponse = (JoinRsoResponse) msg.obj;
                    // A null response means the server was not reached; the screen stays open so
                    // the user can try to join again.
                    if (joinResponse == null) {
                        showErrorDialog(getString(R.string.dialog_error_title), getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
                    } else {
                        // On success the activity finishes with RESULT_OK. On a server error the
                        // error dialog is started first, then the activity finishes with
                        // RESULT_CANCELED.
                        if (joinResponse.isSuccess()) {
                            Log.d(TAG, "create rso - success, order created");
                            shutdown();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Log.e(TAG, "create rso - ec = " + joinResponse.ErrorCode);
                            showErrorDialog(getString(R.string.dialog_error_title), joinResponse.getStatus(JoinRideShareActivity.this));
                            shutdown();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    private void showErrorDialog(String title, String message) {
        Intent errorIntent = new Intent(this, ErrorDialogActivity.class);
        Bundle b = new Bundle();
        b.putString(ErrorDialogActivity.EXTRA_INFO, message);
        errorIntent.putExtras(b);
        startActivity(errorIntent);
    }

    /**
     * Starts ErrorDialogActivity with the message as its EXTRA_INFO.
     */
    private void showErrorDialog(String message) {
        Intent errorIntent = new Intent(this, ErrorDialogActivity.class);
        Bundle b = new Bundle();
        b.putString(ErrorDialogActivity.EXTRA_INFO, message);
        errorIntent.putExtras(b);
        startActivity(errorIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult()");

        switch (requestCode) {

            case CODE_PAYMENT_SELECTION:

                if (resultCode == RESULT_OK) {
                    // A missing extra reads as 0 and falls into the default branch below.
                    pickedPaymentMethod = data.getIntExtra(PaymentPreSelectionActivity.EXTRA_METHOD, 0);
                    switch (pickedPaymentMethod) {
                        case DranoDorPaymentType.CASH:
                            txtPaymentMethod.setText(getString(R.string.label_payment_cash));
                            pickedClientCard = "";
                            break;
                        case DranoDorPaymentType.LPB:
                            txtPaymentMethod.setText(getString(R.string.label_payment_bank));
                            pickedClientCard = "";
                            break;
                        case DranoDorPaymentType.CLIENT_CARD: // validated on the server
                            String cardNumber = data.getStringExtra(PaymentPreSelectionActivity.EXTRA_CLIENT_CARD);
                            // Validation is asynchronous: the handler is registered before the
                            // request so the reply reaches the MSG_VALIDATE_CARD branch. Until
                            // then the label and pickedClientCard keep their previous values.
                            ClientCardValidationRequest req = new ClientCardValidationRequest();
                            req.BrandId = company.id;
                            req.CardNumber = cardNumber;
                            req.Language = LocaleManager.getLocale(getResources()).getLanguage();
                            RestCommandParser.setLocalHandler(handler);
                            RestCommandMaker.validateClientCard(req);
                            break;
                        default:
                            // Any other code resets the label to the generic pay text and clears
                            // the card.
                            txtPaymentMethod.setText(getString(R.string.label_pay));
                            pickedClientCard = "";
                            break;

                    }
                }
                break;

            case CODE_RSO_CONFIRM:
                // The dialog reports yes as RESULT_FIRST_USER; any other result, including leaving
                // it with back, sends no request.
                if(resultCode == RESULT_FIRST_USER){
                    Log.i(TAG, "creation confirmed by user");
                    makeOrder();
                }
                break;
        }
    }

    private void shutdown() {

    }

    private void sendGoogleAnalyticsEvent(String event) {
        // Forwards the event name to the application's logFirebaseEvent; the cast expects the
        // application class to be DranoDorApplication.
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        DranoDorApplication application = (DranoDorApplication) getApplication();
        application.logFirebaseEvent(this, event);
    }
}
