/*
 * Shows the fare receipt for a finished ride (pickup, destination and price) and hands payment off
 * to PaymentSelectionActivity. onCreate reads a NeedPayment from the launching intent, fills the
 * text fields, and opens payment selection straight away when the payment type is LPB or ALFABANK.
 * Otherwise the user opens it with the payment button. Both paths use the same request code, so
 * onActivityResult can tell the outcome. A RESULT_OK closes this receipt too, and any other result
 * clears the chosen payment type on the shared receipt object. Colours and icons come from
 * ResourceManager and override the layout defaults only when a value exists.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.core.netrest.structures.NeedPayment;
import com.dranodor.core.utils.DranoDorPaymentType;
import com.dranodor.core.utils.Log;

import java.util.Locale;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class ReceiptActivity extends Activity {
	/////////////////////////////////////////
	// VARIABLES
	/////////////////////////////////////////
	private final String TAG = ReceiptActivity.class.getSimpleName();
	/**
	 * One request code links startActivityForResult, finishActivity and onActivityResult. Changing
	 * it in one place but not the others leaves payment selection open or its result ignored.
	 */
	private final int CODE_PAYMENT_SELECTION = 120;
	// specific
	public static final String EXTRA_RECEIPT = "$receipt";
	private TextView txtFrom;
	private TextView txtTo;
	private TextView txtFare;
	/**
	 * Stays null when the intent carries no receipt. click_btnPaymentSelection checks for null
	 * before using it.
	 */
	private NeedPayment receipt;

	private Handler handler = new CmdHandler();
	
	@Override
	protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleManager.setLocale becomes the base context, so strings and
        // resources resolve in the locale it picks.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
	
	/**
	 * Each icon or colour replaces the layout default only when ResourceManager returns non-null.
	 * Colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB", or it throws
	 * IllegalArgumentException.
	 */
	private void loadUI()
	{
		// backbutton
		Drawable backIcon = ResourceManager.loadDrawable("ic_arrow_back_color");
		if(backIcon != null)
			((ImageView)findViewById(R.id.btn_back)).setImageDrawable(backIcon);
		// from icon
		Drawable fromIcon = ResourceManager.loadDrawable("ic_order_from");
		if(fromIcon != null)
			((ImageView)findViewById(R.id.ic_order_from)).setImageDrawable(fromIcon);
		// to icon
		Drawable toIcon = ResourceManager.loadDrawable("ic_order_to");
		if(toIcon != null)
			((ImageView)findViewById(R.id.ic_order_to)).setImageDrawable(toIcon);
		// price icon
		Drawable priceIcon = ResourceManager.loadDrawable("ic_order_price");
		if(priceIcon != null)
			((ImageView)findViewById(R.id.ic_order_price)).setImageDrawable(priceIcon);
		// payment icon
		Drawable paymentIcon = ResourceManager.loadDrawable("ic_order_payment");
		if(paymentIcon != null)
			((ImageView)findViewById(R.id.ic_order_payment)).setImageDrawable(paymentIcon);
		// payment arrow icon
		Drawable paymentNxtIcon = ResourceManager.loadDrawable("ic_arrow_next");
		if(paymentNxtIcon != null)
			((ImageView)findViewById(R.id.ic_order_payment_arrow)).setImageDrawable(paymentNxtIcon);
		// colors
		String colorHex = ResourceManager.getColor("color_primary");
		if(colorHex != null) {
			// Window.setStatusBarColor exists only from API 21, so older devices keep their
			// default status bar and only the top bar is tinted.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.parseColor(colorHex));
			
			findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(colorHex));
		}
		colorHex = ResourceManager.getColor("color_accent_light");
		if(colorHex != null)
			((TextView)findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(colorHex));
		// text accent colors
		colorHex = ResourceManager.getColor("color_accent");
		// The same color_accent value tints the from, to, fare and payment-method texts. All four
		// are skipped together when it is absent.
		if(colorHex != null)
			((TextView)findViewById(R.id.txt_from)).setTextColor(Color.parseColor(colorHex));
		if(colorHex != null)
			((TextView)findViewById(R.id.txt_to)).setTextColor(Color.parseColor(colorHex));
		if(colorHex != null)
			((TextView)findViewById(R.id.txt_fare)).setTextColor(Color.parseColor(colorHex));
		if(colorHex != null)
			((TextView)findViewById(R.id.txt_payment_method)).setTextColor(Color.parseColor(colorHex));
		// content background
		colorHex = ResourceManager.getColor("color_neutral_light");
		if(colorHex != null)
			findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(colorHex));
	}
	
	/////////////////////////////////////////
    // LIFECYCLE
    /////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to run before content is added to the window, so setContentView
        // comes after it. loadUI runs after setContentView because it looks up the inflated views.
        setContentView(R.layout.receipt);
        
        loadUI();
        
        // make sure PaymentSelection is not running.
        finishActivity(CODE_PAYMENT_SELECTION);

        // obtain visual components
        txtFrom = (TextView)findViewById(R.id.txt_from);
        txtTo = (TextView)findViewById(R.id.txt_to);
        txtFare = (TextView)findViewById(R.id.txt_fare);

        // obtain receipt from extras
        Bundle extras = getIntent().getExtras();
        // Reads the receipt as the Serializable stored under EXTRA_RECEIPT. Whoever starts this
        // activity must put the NeedPayment there.
        receipt = (NeedPayment)extras.getSerializable(EXTRA_RECEIPT);
        // With no receipt, the screen stays up with empty texts and payment is not started.
        if(receipt == null) {
            Log.e(TAG, "receipt is null");
            return;
        }

        txtFrom.setText(!TextUtils.isEmpty(receipt.From) ? receipt.From : "");
        txtTo.setText(!TextUtils.isEmpty(receipt.To) ? receipt.To : "");
        // The price prints with two decimals in the device locale, then the currency. For example,
        // Price 12.5 with Currency "EUR" gives "12.50 EUR", or "12,50 EUR" in a locale that uses a
        // decimal comma.
        txtFare.setText(String.format(Locale.getDefault(), "%.2f %s", receipt.Price, receipt.Currency));

        // if external payment, else cash
        if(receipt.PaymentType == DranoDorPaymentType.LPB || receipt.PaymentType == DranoDorPaymentType.ALFABANK) {
            // External payment types skip the button and open selection at once with the same
            // receipt. A cash receipt just waits on this screen.
            Bundle payment_extras = new Bundle();
            payment_extras.putSerializable(EXTRA_RECEIPT, receipt);

            Intent intent = new Intent(this, PaymentSelectionActivity.class);
            intent.putExtras(payment_extras);
            startActivityForResult(intent, CODE_PAYMENT_SELECTION);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. shutdown runs before the explicit
        // finish so it happens on the back path as well.
        super.onBackPressed();

        // shutdown class components
        shutdown();
        finish();
    }

    @Override
    public void onDestroy() {
        // make sure PaymentSelectionActivity is destroyed
        finishActivity(CODE_PAYMENT_SELECTION);

        super.onDestroy();
        finish();
    }

    /////////////////////////////////////////
    // CLICK EVENT HANDLERS
    /////////////////////////////////////////
    public void click_btnBack(View view) {
        Log.d(TAG, "click_btnBack()");

        // shutdown
        shutdown();
        finish();
    }

    /**
     * Opens the same selection screen as the automatic path in onCreate. The receipt sent carries
     * its current PaymentType, which is NONE after an earlier cancelled selection.
     */
    public void click_btnPaymentSelection(View view) {
        Log.d(TAG, "click_btnPaymentSelection()");
        // without a receipt there is nothing to pay (see onCreate)
        if(receipt == null)
            return;
        // Google Analytics
        sendGoogleAnalyticsEvent("receipt_pay_press");

        // open payment selection with the receipt
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_RECEIPT, receipt);

        Intent intent = new Intent(this, PaymentSelectionActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, CODE_PAYMENT_SELECTION);
    }

    /////////////////////////////////////////
    // ACTIVITY RESULT
    /////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        switch(requestCode) {
            // A RESULT_OK from payment selection ends the receipt flow. Any other result code,
            // including a cancel, keeps this screen open.
            case CODE_PAYMENT_SELECTION:
                // parse return code
                if(resultCode == Activity.RESULT_OK) {
                    // shutdown
                    shutdown();
                    finish();
                }
                else {
                    Log.w(TAG, "return from PaymentSelection, resetting selected payment");
                    // Changes the shared receipt object in place, so later opens of payment
                    // selection send NONE as the payment type.
                    receipt.PaymentType = DranoDorPaymentType.NONE;
                }
                break;

        }
    }

    /////////////////////////////////////////
    // HANDLER
    /////////////////////////////////////////
    private class CmdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            }
        }
    }

    /////////////////////////////////////////
    // SHUTDOWN
    /////////////////////////////////////////
    private void shutdown() {
    }

    /////////////////////////////////////////
    // GOOGLE ANALYTICS
    /////////////////////////////////////////
    private void sendGoogleAnalyticsEvent(String event) {
        // Forwards the event name to the application's logFirebaseEvent with this activity as the
        // context.
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        // log analytics event through the application
        DranoDorApplication app = (DranoDorApplication)getApplication();
        // Requires the application object to be a DranoDorApplication; otherwise the cast throws
        // ClassCastException.
        app.logFirebaseEvent(this, event);
    }
}
