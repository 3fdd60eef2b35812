/*
 * Shows a finished trip's receipt, passed in the launching intent, with themed icons and colours,
 * and lets the passenger rate the trip. onCreate reads the EndOfTrip extra, saves its order id in
 * Prefs, and fills in the route, the fare and a payment label. For a trip that is not shared, it
 * wires the rating row to open SetRatingActivity. The chosen rating comes back through
 * onActivityResult, is kept in pickedRating and sent as a SetOrderRatingRequest. The reply reaches
 * CmdHandler, registered with RestCommandParser at the end of onCreate, which either swaps the
 * rating icon or opens ErrorDialogActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.SetOrderRatingRequest;
import com.dranodor.core.netrest.commands.SetOrderRatingResponse;
import com.dranodor.core.netrest.structures.EndOfTrip;
import com.dranodor.core.preferences.Prefs;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.XtaxiPayment;

import java.util.Locale;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.RatingManager;
import dalrotro.xtaxer.tp.ui.SetRatingActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class EndOfTripReceiptActivity extends Activity
{
	/**
	 * Intent extra key under which the launcher must put a Serializable EndOfTrip.
	 */
	public static final String EXTRA_RECEIPT = "$receipt";
	
	private final String TAG = EndOfTripReceiptActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult matches to recognise a result coming back from
	 * SetRatingActivity.
	 */
	private final int CODE_RATING = 119;
	
	private TextView txtFrom;
	private TextView txtTo;
	private TextView txtFare;
	private TextView txtPaymentMethod;
	private ImageView icRating;
	
	private EndOfTrip receipt;
	/**
	 * Last rating returned by SetRatingActivity, kept so CmdHandler can choose the matching icon
	 * once the server confirms it.
	 */
	private int pickedRating;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so rating
	 * replies are handled on the UI thread.
	 */
	private Handler handler = new CmdHandler();
	
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// The context returned by LocaleManager.setLocale becomes this activity's base, so
		// resources and getString here resolve through it.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
		Log.d(TAG, "attachBaseContext");
	}

	/**
	 * Applies theme drawables and colours only when ResourceManager returns non-null; otherwise
	 * the layout's own defaults stay. Color.parseColor throws IllegalArgumentException on a colour
	 * string it cannot parse.
	 */
	private void loadUI()
	{
		Drawable d;
		
		d = ResourceManager.loadDrawable("ic_arrow_back_color");
		if (d != null) ((ImageView) findViewById(R.id.btn_back)).setImageDrawable(d);
		
		d = ResourceManager.loadDrawable("ic_order_from");
		if (d != null) ((ImageView) findViewById(R.id.ic_order_from)).setImageDrawable(d);

		d = ResourceManager.loadDrawable("ic_order_to");
		if (d != null) ((ImageView) findViewById(R.id.ic_order_to)).setImageDrawable(d);

		d = ResourceManager.loadDrawable("ic_order_rating");
		if (d != null) ((ImageView) findViewById(R.id.ic_order_rating)).setImageDrawable(d);
		
		d = ResourceManager.loadDrawable("ic_order_price");
		if (d != null) ((ImageView) findViewById(R.id.ic_order_price)).setImageDrawable(d);
		
		d = ResourceManager.loadDrawable("ic_order_payment");
		if (d != null) ((ImageView) findViewById(R.id.ic_order_payment)).setImageDrawable(d);
		
		
		String color;
		
		color = ResourceManager.getColor("color_primary");
		if (color != null)
		{
			// Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep
			// the default status bar while the top bar and close button still get the colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.parseColor(color));
			findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(color));
			((Button) findViewById(R.id.btn_close)).setBackgroundColor(Color.parseColor(color));
		}

		color = ResourceManager.getColor("color_accent_light");
		if (color != null) ((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(color));
		if (color != null) ((Button) findViewById(R.id.btn_close)).setTextColor(Color.parseColor(color));
		
		
		color = ResourceManager.getColor("color_accent");
		if (color != null) ((TextView) findViewById(R.id.txt_from)).setTextColor(Color.parseColor(color));
		if (color != null) ((TextView) findViewById(R.id.txt_to)).setTextColor(Color.parseColor(color));
		if (color != null) ((TextView) findViewById(R.id.txt_fare)).setTextColor(Color.parseColor(color));
		if (color != null) ((TextView) findViewById(R.id.txt_payment_method)).setTextColor(Color.parseColor(color));
		if (color != null) ((TextView) findViewById(R.id.txt_rate)).setTextColor(Color.parseColor(color));
		
		color = ResourceManager.getColor("color_neutral_light");
		if (color != null) findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(color));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.end_of_trip);
		loadUI();

		txtFrom = (TextView) findViewById(R.id.txt_from);
		txtTo = (TextView) findViewById(R.id.txt_to);
		txtFare = (TextView) findViewById(R.id.txt_fare);
		txtPaymentMethod = (TextView) findViewById(R.id.txt_payment_method);

		// getExtras() returns null for an intent with no extras, so a launcher that omits them
		// makes this line throw rather than reach the null check below.
		receipt = (EndOfTrip) getIntent().getExtras().getSerializable(EXTRA_RECEIPT);
		// Returning here also skips handler registration, so with no receipt the activity never
		// receives rating replies.
		if (receipt == null)
		{
			Log.e(TAG, "receipt is null");
			return;
		}
		
		// save order id
		Prefs.setLastEndOfTripId(this, receipt.HistoryOrderId);
		
		// Get details
		txtFrom.setText(!TextUtils.isEmpty(receipt.From) ? receipt.From : "");
		txtTo.setText(!TextUtils.isEmpty(receipt.To) ? receipt.To : "");
		// Two decimals with the default locale's separator: for example, a price of 12.5 in a
		// currency "EUR" shows as "12.50 EUR".
		txtFare.setText(String.format(Locale.getDefault(), "%.2f %s", receipt.Price, receipt.Currency));
		// Several payment types share one label, and any type not listed falls back to the cash
		// label.
		switch (receipt.PaymentType)
		{
			case XtaxiPayment.CLIENT_PENDING: txtPaymentMethod.setText(getString(R.string.txt_payed_by_client_card)); break;
			
			case XtaxiPayment.CASH_MEMORY: txtPaymentMethod.setText(getString(R.string.txt_payed_by_cash)); break;

			case XtaxiPayment.NONE:
			case XtaxiPayment.CASH: txtPaymentMethod.setText(getString(R.string.txt_payed_by_cash)); break;

			case XtaxiPayment.CLIENT_CARD: txtPaymentMethod.setText(getString(R.string.txt_payed_by_client_card)); break;
			
			case XtaxiPayment.LPB_DRANODOR:
			case XtaxiPayment.ALFABANK_DRANODOR:
			case XtaxiPayment.EXTERNAL_PINPAD:
			case XtaxiPayment.CREDIT_CARD: txtPaymentMethod.setText(getString(R.string.txt_payed_by_bank)); break;

			case XtaxiPayment.MOBILITY: txtPaymentMethod.setText(getString(R.string.txt_payed_by_mobility)); break;

			case XtaxiPayment.PAYTAILOR: txtPaymentMethod.setText(getString(R.string.txt_payed_by_paytailor)); break;
			
			default: txtPaymentMethod.setText(getString(R.string.txt_payed_by_cash));
		}

		// Check for rating
		if (!receipt.IsShared)
		{
			// icRating is assigned only on this branch; shared trips hide the rating row, so no
			// rating can be requested for them.
			icRating = (ImageView) findViewById(R.id.ic_rating);
			icRating.setImageResource(R.drawable.ic_next);
			findViewById(R.id.layout_rating).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					sendGoogleAnalyticsEvent("receipt_rate_press");
					Intent intent = new Intent(EndOfTripReceiptActivity.this, SetRatingActivity.class);
					Bundle extras = new Bundle();
					// Marks the rating as one for a past order identified by its history id,
					// matching the fields sent later in onActivityResult.
					extras.putBoolean(SetRatingActivity.EXTRA_IS_CURRENT_ORDER, false);
					extras.putLong(SetRatingActivity.EXTRA_ORDER_ID, receipt.HistoryOrderId);
					intent.putExtras(extras);
					startActivityForResult(intent, CODE_RATING);
				}
			});
		}
		else
		{
			findViewById(R.id.layout_rating).setVisibility(View.GONE);
		}
		// Registered last, after the receipt is known to be non-null, so that rating replies are
		// routed to this activity's CmdHandler.
		RestCommandParser.setLocalHandler(handler);
	}
	
	private void shutdown()
	{
		// Detaches the reply handler before the activity finishes.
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
		RestCommandParser.removeLocalHandler(handler);
		super.onDestroy();
		finish();
	}
	
	public void click_btnBack(View v)
	{
		Log.d(TAG, "click_btnBack()");
		shutdown();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult()");
		// Only an OK result from the rating screen sends a request; a cancelled result leaves the
		// server rating unchanged.
		if ((requestCode == CODE_RATING) && (resultCode == RESULT_OK))
		{
			// Falls back to 0 when the result carries no rating extra; the value is stored for
			// CmdHandler to use when the reply arrives.
			pickedRating = data.getIntExtra(SetRatingActivity.EXTRA_RATE, 0);
			SetOrderRatingRequest request = new SetOrderRatingRequest();
			request.Rating = pickedRating;
			request.IsCurrentOrder = false;
			request.HistoricalOrderId = receipt.HistoryOrderId;
			sendGoogleAnalyticsEvent("receipt_rate_set");
			RestCommandMaker.setOrderRating(request);
		}
	}
	
	@SuppressWarnings("SameParameterValue")
	private void showErrorDialog(String info)
	{
		// Passes no title, so ErrorDialogActivity keeps its layout's default title and shows only
		// this text.
		Intent intent = new Intent(EndOfTripReceiptActivity.this, ErrorDialogActivity.class);
		Bundle extras = new Bundle();
		extras.putString(ErrorDialogActivity.EXTRA_INFO, info);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	/**
	 * Requires the application object to be a DranoDorApplication, or the cast throws.
	 */
	private void sendGoogleAnalyticsEvent(String name)
	{
		Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", name));
		DranoDorApplication application = (DranoDorApplication) getApplication();
		application.logFirebaseEvent(this, name);
	}
	
	/**
	 * Handles only MSG_SET_RATING messages and ignores any other; msg.obj is expected to be a
	 * SetOrderRatingResponse.
	 */
	private class CmdHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// set order rating response
			if (msg.what == RestCommandParser.MSG_SET_RATING)
			{
				SetOrderRatingResponse response = (SetOrderRatingResponse) msg.obj;
				if (response.isSuccess())
				{
					// Prefers a themed drawable for the rating and falls back to the bundled icon
					// resource when the theme has none.
					Drawable d = RatingManager.getRatingDrawable(pickedRating);
					if (d != null) { icRating.setImageDrawable(d); } else { icRating.setImageResource(RatingManager.getRatingIconId(pickedRating)); }
				}
				else
				{
					// On failure, the response's status text for this context becomes the body of
					// the error dialog.
					showErrorDialog(response.getStatus(EndOfTripReceiptActivity.this));
				}
			}
		}
	}

	/**
	 * Same teardown as the back button: the reply handler is detached and then the activity
	 * finishes.
	 */
	public void click_btnClose(View v)
	{
		Log.d(TAG, "click_btnClose()");
		shutdown();
		finish();
	}
	
}
