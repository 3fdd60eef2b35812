/*
 * Shows a past order, passed in as a serialized HistoryOrderData extra, and lets the user place
 * the same trip again or rate it. onCreate styles the views, reads the order, picks its company
 * (falling back to the default one), registers CmdHandler with RestCommandParser and fills the
 * views through init. Confirming opens a yes/no dialog, and a "yes" in onActivityResult calls
 * makeOrder, whose request runs on a worker thread; the reply comes back to CmdHandler on the UI
 * thread. A rating picked in SetRatingActivity is sent through RestCommandMaker.setOrderRating,
 * and its reply also lands in CmdHandler, which redraws the rating icon from pickedRating.
 */
package dalrotro.xtaxer.tp.ui;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.CreateOrderRequest;
import com.dranodor.core.netrest.commands.CreateOrderResponse;
import com.dranodor.core.netrest.commands.SetOrderRatingRequest;
import com.dranodor.core.netrest.commands.SetOrderRatingResponse;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.HistoryOrderData;
import com.dranodor.core.network.structures.PositionTrck;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.AvailableCompanies;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Utils;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.ui.ErrorDialogActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class RepeatOrderActivity extends Activity
{
	public static final String EXTRA_CURRENT_COMPANY = "$company";
	/**
	 * The caller must put a Serializable HistoryOrderData under this key; onCreate reads and casts
	 * it unconditionally, so the extra is required.
	 */
	public static final String EXTRA_FULL_ORDER = "$full_order";

	/**
	 * Source of every displayed field and of the positions and addresses sent when the order is
	 * repeated.
	 */
	private HistoryOrderData fullOrder;
	private final String TAG = RepeatOrderActivity.class.getSimpleName();
	/**
	 * Elapsed-realtime stamp of the last accepted rating tap, handed to Utils.isDoubleClick to
	 * drop rapid repeat taps.
	 */
	private long lastClickTime = 0;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the byte
	 * widens to int in both places.
	 */
	private final byte CODE_ORDER_CONFIRM = 15;
	private final int CODE_RATING = 12;

	private TextView txtTimeChooser;
	private TextView txtCompanyName;
	private TextView txtAddressFrom;
	private TextView txtAddressTo;
	private EditText txtNotes;
	private TextView txtCompany;
	private TextView txtCarType;
	private TextView txtDriver;
	private ImageView icCar;
	private TextView txtPrice;
	private TextView txtOrderStatus;
	private ImageView icRating;
	/**
	 * Created when the activity object is constructed on the main thread, so the Handler binds to
	 * the main looper and handleMessage runs on the UI thread.
	 */
	private CmdHandler handler = new CmdHandler();

	private Company company = null;
	private Addr addressFrom = null;
	private Addr addressFromAdj = null;
	private Addr addressTo = null;
	/**
	 * Last rating returned by SetRatingActivity, 0 until one is picked; it is sent back as the
	 * preselected rate on the next open and is used to redraw the icon once the server accepts it.
	 */
	private int pickedRating;

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context with the one LocaleManager.setLocale returns before the framework
        // stores it, so resources loaded later resolve through that context.
        super.attachBaseContext(LocaleManager.setLocale(base));
        Log.d(TAG, "attachBaseContext");
    }

	/**
	 * Applies theme overrides from ResourceManager. Each drawable or color is applied only when
	 * the lookup returns non-null; otherwise the layout's own value stays. It needs the inflated
	 * layout, so it must run after setContentView.
	 */
	private void loadUI()
	{
		Drawable drawable;

		drawable = ResourceManager.loadDrawable("ic_arrow_back_color");
		if (drawable != null)
			((ImageView) findViewById(R.id.btn_cancel)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_from");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_from)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_to");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_to)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_driver");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_driver)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_time");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_time)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_rating");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_rating)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_price");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_price)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_status");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_status)).setImageDrawable(drawable);

		drawable = ResourceManager.loadDrawable("ic_order_notes");
		if (drawable != null)
			((ImageView) findViewById(R.id.ic_order_notes)).setImageDrawable(drawable);

		String color;
		
		color = ResourceManager.getColor("color_primary");
		if (color!= null)
		{
			// Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep
			// the default status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.parseColor(color));

			findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(color));
			((Button) findViewById(R.id.btn_mko)).setBackgroundColor(Color.parseColor(color));
		}

		color = ResourceManager.getColor("color_accent_light");
		if (color!= null)
		{
			((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(color));
			((Button) findViewById(R.id.btn_mko)).setTextColor(Color.parseColor(color));
		}

		color = ResourceManager.getColor("color_accent");
		if (color!= null)
		{
			((TextView) findViewById(R.id.txt_from)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_to)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_company)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.label_driver)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.label_price)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.label_rate)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.label_status)).setTextColor(Color.parseColor(color));
		}

		color = ResourceManager.getColor("color_neutral");
		if (color!= null)
		{
			((TextView) findViewById(R.id.txt_address_from)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_address_to)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_car_type)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_driver)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_price)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_order_status)).setTextColor(Color.parseColor(color));
			((TextView) findViewById(R.id.txt_notes)).setTextColor(Color.parseColor(color));
		}

		color = ResourceManager.getColor("color_neutral_light");
		if (color!= null)
			findViewById(R.id.layout_order_confirm).setBackgroundColor(Color.parseColor(color));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_repeat);

		loadUI();

		sendGoogleAnalyticsEvent("details_open");

		fullOrder = (HistoryOrderData) this.getIntent().getExtras().getSerializable(EXTRA_FULL_ORDER);

		txtOrderStatus = (TextView) findViewById(R.id.txt_order_status);

		// The order stores its company by name; if no company with that name is known, the default
		// company is used so that company is never null in init and makeOrder.
		company = CompanyManager.getCompanyByName(fullOrder.Company);
		if (company == null)
			company = CompanyManager.getDefaultCompany();

		addressFrom = fullOrder.ADDR_FROM;
		addressTo = fullOrder.ADDR_TO;

		txtCompanyName = (TextView) findViewById(R.id.txt_company);
		txtTimeChooser = (TextView) findViewById(R.id.txt_time_chooser);
		txtAddressFrom = (TextView) findViewById(R.id.txt_address_from);
		txtAddressTo = (TextView) findViewById(R.id.txt_address_to);
		txtNotes = (EditText) findViewById(R.id.txt_notes);
		// With horizontal scrolling off, the note wraps onto several lines while the keyboard
		// still shows a Done action.
		txtNotes.setHorizontallyScrolling(false);
		txtNotes.setImeOptions(EditorInfo.IME_ACTION_DONE);

		txtNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,  int action, KeyEvent event) {
				Log.d(TAG, "onEditorAction");
				Log.d(TAG, "action = " + action);
				Log.d(TAG, "event = " + event);
				// Soft keyboard actions come without a key event
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					Log.d(TAG, "enter captured");
					// Hide the soft keyboard
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Returning true consumes the Enter key, so no newline is inserted into the
					// note.
					return true;
				}
				// Any other action, including the soft keyboard's Done, falls through to the
				// framework's default handling.
				return false;
			}
		});

		txtCarType = (TextView) findViewById(R.id.txt_car_type);
		txtPrice = (TextView) findViewById(R.id.txt_price);
		txtCompany = (TextView) findViewById(R.id.txt_company);
		txtDriver = (TextView) findViewById(R.id.txt_driver);
		icRating = (ImageView) findViewById(R.id.ic_rating);
		icCar = (ImageView) findViewById(R.id.ic_comp_car);

		findViewById(R.id.layout_rating).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps judged too close to the previous accepted one are ignored, so a single
				// press opens only one rating screen.
				if (Utils.isDoubleClick(lastClickTime)) return;
				lastClickTime = SystemClock.elapsedRealtime();

				sendGoogleAnalyticsEvent("details_rating_press");
				Intent intent = new Intent(RepeatOrderActivity.this, SetRatingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong(SetRatingActivity.EXTRA_ORDER_ID, fullOrder.Id);
				// The current pickedRating is passed as the preselected rate; SetRatingActivity
				// stores it as preSelectedRate.
				bundle.putInt(SetRatingActivity.EXTRA_RATE, pickedRating);
				intent.putExtras(bundle);
				startActivityForResult(intent, CODE_RATING);
			}
		});

		// Server replies, such as rating result 126, reach this screen only while this handler is
		// registered. shutdown() removes it on back, on cancel and after a successful order, and
		// onDestroy on any other way out.
		RestCommandParser.setLocalHandler(handler);

		// init reads company, both addresses and the view fields, so it must run after they are
		// assigned above.
		init();
	}

	/**
	 * Fills the views from fullOrder and company. The time field always shows the "now" text, and
	 * the status shows cancelled or finished from fullOrder.Canceled. The rating icon uses
	 * RatingManager's drawable when one exists and otherwise its built-in icon id.
	 */
	private void init()
	{
		txtCompanyName.setText(company.getName().toUpperCase());
		if (addressFrom != null)
			txtAddressFrom.setText(addressFrom.toOrderDetailsString());
		if (addressTo != null)
			txtAddressTo.setText(addressTo.toOrderDetailsString());

		if (fullOrder.Canceled)
			txtOrderStatus.setText(getString(R.string.txt_order_status_cancelled));
		else
			txtOrderStatus.setText(getString(R.string.txt_order_status_finished));

		txtCompany.setText(fullOrder.Company);
		txtTimeChooser.setText(getString(R.string.txt_now));
		txtCarType.setText(fullOrder.CarType);

		Drawable d = RatingManager.getRatingDrawable(fullOrder.Rating);
		if (d != null)
			icRating.setImageDrawable(d);
		else
			icRating.setImageResource(RatingManager.getRatingIconId(fullOrder.Rating));

		txtDriver.setText(fullOrder.Driver);
		txtPrice.setText(fullOrder.Price);

		// The cast requires getCarMarker to return a BitmapDrawable; any other Drawable type
		// throws ClassCastException here.
		BitmapDrawable drawable = (BitmapDrawable) company.getCarMarker(this);
		Bitmap carMarker = drawable.getBitmap();
		icCar.setImageBitmap(carMarker);
	}

	/**
	 * Unregisters the screen's handler so later server replies are no longer delivered to it.
	 */
	private void shutdown()
	{
		RestCommandParser.removeLocalHandler();
	}

	@Override
	public void onBackPressed()
	{
		shutdown();
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		RestCommandParser.removeLocalHandler(handler);
		finish();
	}

	/**
	 * Reports RESULT_CANCELED so the caller knows no new order was created.
	 */
	public void click_btnCancel(View v)
	{
		shutdown();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Does not order directly: the dialog's answer arrives in onActivityResult under
	 * CODE_ORDER_CONFIRM, and only a "yes" there calls makeOrder.
	 */
	public void click_btnConfirm(View v)
	{
		Intent intent = new Intent(this, DialogYesNoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(DialogYesNoActivity.EXTRA_TITLE, getResources().getString(R.string.title_order_confirm));
		bundle.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.msg_order_confirm));
		intent.putExtras(bundle);
		startActivityForResult(intent, CODE_ORDER_CONFIRM);
	}

	private void makeOrder()
	{
		// If the order's company is not currently available, an error naming it is shown and no
		// request is built or sent.
		if (!AvailableCompanies.available(company.getId()))
		{
			showErrorDialog(String.format(getString(R.string.msg_err_server_down), company.name));
			return;
		}

		// The note comes from the edit box and may be empty.
		String note = txtNotes.getText().toString();

		CreateOrderRequest request = new CreateOrderRequest();
		request.CompanyId = company.getId();
		request.Note = note;
		// Pickup and destination positions are wrapped in new PositionTrck objects, while both
		// addresses are taken from the old order as they are.
		request.POS = new PositionTrck(fullOrder.POS_FROM);
		request.POS_TO = new PositionTrck(fullOrder.POS_TO);
		request.ADDR = fullOrder.ADDR_FROM;
		request.ADDR_TO = fullOrder.ADDR_TO;
		new MakeOrderTask().execute(request);
	}

	/**
	 * doInBackground sets the key, then starts a plain Thread for the blocking REST call and
	 * returns at once. The response, possibly null, is moved to the UI thread with runOnUiThread
	 * and posted to CmdHandler as MSG_CREATE_ORDER_RESULT.
	 */
	private class MakeOrderTask extends AsyncTask<CreateOrderRequest, Void, Void>
	{
		@Override
		protected Void doInBackground(CreateOrderRequest... params)
		{
			final CreateOrderRequest request = params[0];
			// The key is read from XConfiguration at send time, not when the request is built in
			// makeOrder.
			request.Key = XConfiguration.key;

			Runnable fetchData = new Runnable() 
			{
				public void run() 
				{
					final CreateOrderResponse response = RestCommandMaker.createOrder(request);

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (handler != null)
								handler.obtainMessage(handler.MSG_CREATE_ORDER_RESULT, response).sendToTarget();
						}
					});
				}
			};

			new Thread(fetchData).start();

			return null;
		};
	}

	/**
	 * This overload sets only the info extra and no title.
	 */
	private void showErrorDialog(String info)
	{
		Intent intent = new Intent(this, ErrorDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(ErrorDialogActivity.EXTRA_INFO, info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showErrorDialog(String title, String info)
	{
		Intent intent = new Intent(this, ErrorDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(ErrorDialogActivity.EXTRA_TITLE, title);
		bundle.putString(ErrorDialogActivity.EXTRA_INFO, info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Routes the results of both child screens, the confirmation dialog and the rating picker, by
	 * their request codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult()");

		switch (requestCode)
		{
			// DialogYesNoActivity reports "yes" as MSG_YES (1), not as RESULT_OK (-1).
			case CODE_ORDER_CONFIRM:
				if (resultCode == DialogYesNoActivity.MSG_YES)
				{
					Log.i(TAG, "creation confirmed by user");
					makeOrder();
				}
				break;

			case CODE_RATING:
				if (resultCode == Activity.RESULT_OK)
				{
					sendGoogleAnalyticsEvent("details_rating_set");

					// Falls back to 0 if the picker's result has no rate extra.
					pickedRating = data.getIntExtra(SetRatingActivity.EXTRA_RATE, 0);

					SetOrderRatingRequest request = new SetOrderRatingRequest();
					request.HistoricalOrderId = fullOrder.Id;
					request.Rating = pickedRating;
					// The request points at a history order by HistoricalOrderId and is marked as
					// not the current order.
					request.IsCurrentOrder = false;
					// The server's answer comes back later through RestCommandParser to CmdHandler
					// as MSG_SET_RATING; the icon is only updated there.
					RestCommandMaker.setOrderRating(request);
				}
				break;
		}
	}

	/**
	 * Handles two message codes on the UI thread: this screen's own create-order result and the
	 * rating result posted by RestCommandParser.
	 */
	private class CmdHandler extends Handler
	{
		/**
		 * Shares one switch with RestCommandParser.MSG_SET_RATING, so the two values must differ.
		 */
		final byte MSG_CREATE_ORDER_RESULT = 120;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_CREATE_ORDER_RESULT:
					CreateOrderResponse response = (CreateOrderResponse) msg.obj;
					// A null response means the REST call returned nothing, and it is reported as
					// a connection error naming the app.
					if (response == null)
						showErrorDialog(getString(R.string.dialog_error_title), getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
					else if (response.isSuccess())
					{
						Log.d(TAG, "repeat order - success, order created");
						sendGoogleAnalyticsEvent(String.format("details_repeat_order_%s", company.getName()));

						// On success the handler is unregistered first, then RESULT_OK tells the
						// caller that a new order exists, and the screen closes.
						shutdown();
						setResult(Activity.RESULT_OK);
						finish();

					}
					else
					{
						Log.e(TAG, "repeat order - ec = " + response.ErrorCode);

						// The error code is logged, and the user sees the text from
						// response.getStatus.
						showErrorDialog(getString(R.string.dialog_error_title), response.getStatus(RepeatOrderActivity.this));
					}
					break;

				case RestCommandParser.MSG_SET_RATING:
					SetOrderRatingResponse ratingResponse = (SetOrderRatingResponse) msg.obj;

					if (ratingResponse.isSuccess())
					{
						// The icon is built from the locally stored pickedRating, not from any
						// value in the server reply.
						Drawable d = RatingManager.getRatingDrawable(pickedRating);
						if (d != null)
							icRating.setImageDrawable(d);
						else
							icRating.setImageResource(RatingManager.getRatingIconId(pickedRating));
					}
					else
						showErrorDialog(ratingResponse.getStatus(RepeatOrderActivity.this));
					break;
			}
		}
	}

	/**
	 * Despite the name, events go through DranoDorApplication.logFirebaseEvent.
	 */
	private void sendGoogleAnalyticsEvent(String eventName)
	{
		Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", eventName));

		// The cast requires the app's Application class to be DranoDorApplication.
		DranoDorApplication application = (DranoDorApplication) getApplication();
		application.logFirebaseEvent(this, eventName);
	}
}
