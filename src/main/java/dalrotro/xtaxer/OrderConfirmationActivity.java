/*
 * A confirmation screen where the user reviews a ride order (pickup, optional destination, time,
 * payment, notes and an optional shared ride with a seat count) before sending it. onCreate fills
 * the fields from the static CurrentOrder holder. They are written back only when the user returns
 * to the map, and cleared on back or cancel. A ViewPager of selected companies sets the company
 * the order goes to and triggers price requests. Server replies come back on CmdHandler: price and
 * card-validation replies through RestCommandParser's local handler, and order-creation replies
 * posted by the two background tasks. Placing an order runs validateOrder, then a yes/no dialog,
 * then makeOrder. Every exit path calls shutDown before finish.
 */
package dalrotro.xtaxer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.ClientCardValidationRequest;
import com.dranodor.core.netrest.commands.ClientCardValidationResponse;
import com.dranodor.core.netrest.commands.CreateOrderRequest;
import com.dranodor.core.netrest.commands.CreateOrderResponse;
import com.dranodor.core.netrest.commands.GetRidePriceRequest;
import com.dranodor.core.netrest.commands.GetRidePriceResponse;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderRequest;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderResponse;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.FIND_ADDRESS;
import com.dranodor.core.network.structures.PositionTrck;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.AvailableCompanies;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.DranoDorPaymentType;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import dalrotro.xtaxer.ui.AddressAutoCompleteActivity;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.ui.ErrorDialogActivity;
import dalrotro.xtaxer.ui.PaymentPreSelectionActivity;
import dalrotro.xtaxer.ui.TimePicker2Activity;
import dalrotro.xtaxer.ui.pager.CompanyFragmentPriceAdapter;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class OrderConfirmationActivity extends FragmentActivity {

	private final String TAG = OrderConfirmationActivity.class.getSimpleName();

	/**
	 * Key for the LatLng the map should centre on, returned with RESULT_SELECT_DEST or
	 * RESULT_SELECT_LOC.
	 */
	public static final String EXTRA_COORDS_TO_CENTER = "$coordstocenter";
	public static final String EXTRA_CANCEL_DEST = "$canceldest";
	/**
	 * Result codes sent back when the user taps the pickup or destination row to choose a point on
	 * the map. They differ from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
	 * tell these exits apart from a normal finish or cancel.
	 */
	public static final int RESULT_SELECT_DEST = 666;
	public static final int RESULT_SELECT_LOC = 667;

	/**
	 * Request codes for startActivityForResult, matched by the switch in onActivityResult; each
	 * value must stay distinct. The byte constants widen to int both when passed and when used as
	 * case labels.
	 */
	private final byte CODE_TIMEPICKER = 1;
	private final byte CODE_CHANGE_FROM = 2;
	private final byte CODE_CHANGE_TO = 3;
	private final byte CODE_PICK_CLIENT_CARD = 4;
	private final byte CODE_ORDER_CONFIRM = 5;
	private final byte CODE_PAYMENT_SELECTION = 6;
	private final byte CODE_PAYMENT_SELECTION_NO_CONFIRM = 7;

	/**
	 * Time of the last accepted click, shared by all guarded click handlers. A quick second tap on
	 * any of them, not just the same control, is dropped when Utils.isDoubleClick reports it.
	 */
	private long lastClickTime = 0;

	/**
	 * Created with the no-argument Handler constructor while the activity is constructed on the
	 * main thread, so it is bound to the main looper and its messages may touch views.
	 */
	private CmdHandler handler = new CmdHandler();

	private ViewPager mPager;
	/**
	 * Holds one price page per selected company. It is also the lock object for loadCompanies and
	 * refreshCompanies.
	 */
	private CompanyFragmentPriceAdapter companyAdapter;

	private TextView txtEstPrice;

	// elements
	private TextView txtTimeChooser;
	private TextView txtAddressFrom;
	private TextView txtAddressTo;
	private TextView txtPaymentMethod;
	private TextView txtDestinationSelection;
	private EditText txtNotes;
	private SwitchCompat switchRideshare;
	private ImageView icRso;
	private ImageView icAddRsoSlot;
	private ImageView icRemoveRsoSlot;
	private TextView txtRsoSlots;
	private LinearLayout layoutSlots;

	/** Data objects */
	private Company company = null;
	/**
	 * The company the order will be placed with. The pager listener keeps it, selectedCompany and
	 * companyId in step.
	 */
	private Company selectedCompany;
	private Addr addressFrom = null;
	private Addr addressTo = null;

	/**
	 * Pickup point that overrides addressFrom's LAT/LON in price and order requests when non-null.
	 */
	private LatLng manualLocation = null;
	/**
	 * Destination point; null means no destination. In that case requestRidePrice sends nothing
	 * and makeOrder leaves POS_TO unset.
	 */
	private LatLng manualDestination = null;

	private int companyId;

	/**
	 * Null means "now". makeRsOrder replaces null with the current time plus RSO_DELAY minutes.
	 */
	private Date pickedTime;
	/**
	 * Empty string means no client card. A card is stored here only after the server confirms it
	 * in MSG_VALIDATE_CARD.
	 */
	private String pickedClientCard;
	/**
	 * A DranoDorPaymentType value. 0 is the reset value used when the company changes.
	 */
	private int pickedPaymentMethod;
	/**
	 * Seats for a shared ride. The switch and the +/- handlers keep it at 0 while ride share is
	 * off and between 1 and RSO_MAX_SEAT_COUNT while it is on.
	 */
	private int rsoSlots;

	private boolean isRsOrder;

	/**
	 * Registered in onCreate and unregistered in both shutDown and onDestroy. The action check
	 * keeps it from reacting to any other broadcast; refreshCompanies then re-selects the default
	 * company in the pager.
	 */
	private BroadcastReceiver companiesRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(TAG, "companies refresh action received");
			if(intent.getAction() != null && intent.getAction().equals(DranoDorActivity.ACTION_REFRESH_COMPANIES)) {
				refreshCompanies();
			}
		}
	};

	/**
	 * Opens the address search seeded with the current pickup address. The pick comes back under
	 * CODE_CHANGE_FROM, which also sets manualLocation.
	 */
	private View.OnClickListener fromClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.isDoubleClick(lastClickTime)) return;
			lastClickTime = SystemClock.elapsedRealtime();
			sendGoogleAnalyticsEvent("ord_from_change_manual");
			Bundle extras = new Bundle();
			extras.putSerializable(AddressAutoCompleteActivity.EXTRA_ADDRESS, addressFrom);
			Intent intent = new Intent(OrderConfirmationActivity.this, AddressAutoCompleteActivity.class);
			intent.putExtras(extras);
			startActivityForResult(intent, CODE_CHANGE_FROM);
		}
	};

	/**
	 * Same as fromClickListener but for the destination. The result comes back under
	 * CODE_CHANGE_TO, where an OK with no address clears the destination.
	 */
	private View.OnClickListener toClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.isDoubleClick(lastClickTime)) return;
			lastClickTime = SystemClock.elapsedRealtime();
			sendGoogleAnalyticsEvent("ord_to_change_manual");
			Bundle extras = new Bundle();
			extras.putSerializable(AddressAutoCompleteActivity.EXTRA_ADDRESS, addressTo);
			Intent intent = new Intent(OrderConfirmationActivity.this, AddressAutoCompleteActivity.class);
			intent.putExtras(extras);
			startActivityForResult(intent, CODE_CHANGE_TO);
		}
	};

	/**
	 * Wraps the base context with the app's chosen locale before anything is inflated, so every
	 * getString and layout in this screen resolves in that language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	/**
	 * Applies optional themed drawables and colours from ResourceManager; a null result keeps the
	 * layout default. It must run after setContentView because it looks up views. Colour strings
	 * must be in a form Color.parseColor accepts, such as "#RRGGBB", or it throws
	 * IllegalArgumentException.
	 */
	private void loadUI() {
		Drawable d;
		d = ResourceManager.loadDrawable("ic_arrow_back_color");
		if(d != null) {
			ImageView iv = findViewById(R.id.btn_cancel);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_from");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_from);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_edit_from");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_edit_from);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_to");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_to);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_edit_to");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_edit_to);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_time");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_time);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_payment");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_payment);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_price");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_price);
			iv.setImageDrawable(d);
		}

		d = ResourceManager.loadDrawable("ic_order_notes");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_notes);
			iv.setImageDrawable(d);
		}

		// The same arrow drawable is used for both the time row and the payment row below.
		d = ResourceManager.loadDrawable("ic_arrow_next");
		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_time_arrow);
			iv.setImageDrawable(d);
		}

		if(d != null) {
			ImageView iv = findViewById(R.id.ic_order_payment_arrow);
			iv.setImageDrawable(d);
		}


		String colorValue;

		colorValue = ResourceManager.getColor("color_primary");
		if(colorValue != null) {
			// Window.setStatusBarColor exists only from API 21. Older devices keep the default
			// status bar but still get the top bar and button colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor(colorValue));
			}
			findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(colorValue));
			Button btn = (Button) findViewById(R.id.btn_mko);
			btn.setBackgroundColor(Color.parseColor(colorValue));
		}

		// The light accent colours both the title text and the confirm button's text.
		colorValue = ResourceManager.getColor("color_accent_light");
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_title_top_bar);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			Button b = (Button) findViewById(R.id.btn_mko);
			b.setTextColor(Color.parseColor(colorValue));
		}

		colorValue = ResourceManager.getColor("color_accent");
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.label_from);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.label_address_to);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_time_chooser);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_rideshare);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_slots);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_price);
			tv.setTextColor(Color.parseColor(colorValue));
		}

		colorValue = ResourceManager.getColor("color_neutral");
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_address_from);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_address_to);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_payment_method);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_est_price);
			tv.setTextColor(Color.parseColor(colorValue));
		}
		if(colorValue != null) {
			TextView tv = (TextView) findViewById(R.id.txt_notes);
			tv.setTextColor(Color.parseColor(colorValue));
		}

		colorValue = ResourceManager.getColor("color_neutral_light");
		if(colorValue != null) {
			findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(colorValue));
		}

		colorValue = ResourceManager.getColor("color_primary_light");
		if(colorValue != null) {
			findViewById(R.id.layout_payment).setBackgroundColor(Color.parseColor(colorValue));
		}
	}

	/**
	 * Order matters here. Views and listeners are set up first, then the pager, then
	 * loadCompanies, which sets selectedCompany and CurrentOrder.companyId. Next, loadCurrentOrder
	 * reads that companyId, initScreen fills the views, and a price is requested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_confirmation);

		loadUI();

		registerReceiver(companiesRefreshReceiver, new IntentFilter(DranoDorActivity.ACTION_REFRESH_COMPANIES));

		txtTimeChooser = (TextView) findViewById(R.id.txt_time_chooser);
		txtDestinationSelection = (TextView) findViewById(R.id.label_address_to);

		txtAddressFrom = (TextView) findViewById(R.id.txt_address_from);
		txtAddressTo = (TextView) findViewById(R.id.txt_address_to);

		txtNotes = (EditText) findViewById(R.id.txt_notes);
		// With scrolling off, long notes wrap onto new lines. The Done IME action is requested for
		// the keyboard.
		txtNotes.setHorizontallyScrolling(false);
		txtNotes.setImeOptions(EditorInfo.IME_ACTION_DONE);
		txtNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d(TAG, "onEditorAction");
				Log.d(TAG, "action = " + actionId);
				Log.d(TAG, "event = " + event);
				// Only a hardware Enter key-down is consumed, hiding the keyboard. Soft keyboard
				// actions usually arrive with a null event and fall through to return false, so
				// the framework's own handling applies.
				if(event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						Log.d(TAG, "enter captured");
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
				}
				return false;
			}
		});

		txtEstPrice = (TextView) findViewById(R.id.txt_est_price);
		txtEstPrice.setText("");
		txtPaymentMethod = (TextView) findViewById(R.id.txt_payment_method);

		switchRideshare = (SwitchCompat) findViewById(R.id.sw_rideshare);
		layoutSlots = (LinearLayout) findViewById(R.id.layout_slots);
		txtRsoSlots = (TextView) findViewById(R.id.txt_slots);
		icRso = (ImageView) findViewById(R.id.ic_rso);
		// The ride-share icon mirrors the switch: disabled until ride share is turned on.
		icRso.setEnabled(false);
		icAddRsoSlot = (ImageView) findViewById(R.id.ic_add_rso_slot);
		icRemoveRsoSlot = (ImageView) findViewById(R.id.ic_add_remove_slot);
		setupFieldListeners();

		companyAdapter = new CompanyFragmentPriceAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(companyAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d(TAG, "onPageScrolled");
			}

			@Override
			public void onPageSelected(int position) {
				Log.w(TAG, "ViewPager.OnPageChangeListener() onPageSelected() " + position);
				selectedCompany = companyAdapter.getCompanyByPosition(position);
				Log.d(TAG, String.format("Selected company: %s", selectedCompany.getName()));
				CompanyManager.setDefault(selectedCompany.getId());
				CurrentOrder.companyId = selectedCompany.getId();
				companyId = selectedCompany.getId();
				company = selectedCompany;
				// Shows the cached estimate if the adapter's company has one; loadCompanies resets
				// each to "" so stale prices are not shown.
				if(!TextUtils.isEmpty(selectedCompany.estPriceInfo)) {
					txtEstPrice.setText(selectedCompany.estPriceInfo);
				}
				requestRidePrice();
				pickedClientCard = "";
				pickedPaymentMethod = 0;
				txtPaymentMethod.setText(getString(R.string.label_pay));

				if(company.hasRso) {
					Log.d(TAG, "Enabling RSO visibility for company " + company.id);
					findViewById(R.id.layout_rideshare).setVisibility(View.VISIBLE);
					findViewById(R.id.spacer_rso).setVisibility(View.VISIBLE);
				} else {
					Log.d(TAG, "Disabling RSO visibility for company " + company.id);
					layoutSlots.setVisibility(View.GONE);
					findViewById(R.id.layout_rideshare).setVisibility(View.GONE);
					findViewById(R.id.spacer_rso).setVisibility(View.GONE);
					// setChecked(false) also fires the switch listener when it was on, which
					// resets rsoSlots and the hint. The lines after it repeat that reset so the
					// state is cleared either way.
					switchRideshare.setChecked(false);
					isRsOrder = false;
					icRso.setEnabled(false);
					rsoSlots = 0;
					txtRsoSlots.setText("");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "onPageScrollStateChanged");
			}
		});
		// Must come after the adapter and pager are set up, since it locks on and fills the
		// adapter and moves the pager.
		loadCompanies();

		// companyId read here is the default company loadCompanies just wrote into
		// CurrentOrder.companyId, when some company was default.
		loadCurrentOrder();
		initScreen();
		requestRidePrice();
		// company comes from loadCurrentOrder through CompanyManager.getById(companyId).
		if(company.hasRso) {
			Log.d(TAG, "Enabling RSO visibility");
			findViewById(R.id.layout_rideshare).setVisibility(View.VISIBLE);
			findViewById(R.id.spacer_rso).setVisibility(View.VISIBLE);
		}

		txtAddressFrom.setSelected(true);
		txtAddressTo.setSelected(true);

		mPager.setCurrentItem(companyAdapter.getPositionByCompany(selectedCompany));
	}

	/**
	 * Copies the static CurrentOrder into this activity's fields, the reverse of saveCurrentOrder.
	 * Notes are not copied here; initScreen reads them straight from CurrentOrder.notes.
	 */
	private void loadCurrentOrder() {
		Log.d(TAG, "loadCurrentOrder()");
		Log.d(TAG, CurrentOrder.logDetails());

		manualDestination = CurrentOrder.manualDestination;
		addressTo = CurrentOrder.addressTo;
		addressFrom = CurrentOrder.addressFrom;
		manualLocation = CurrentOrder.manualLocation;
		companyId = CurrentOrder.companyId;
		pickedTime = CurrentOrder.time;
		company = CompanyManager.getById(companyId);

		pickedTime = CurrentOrder.time;
		pickedClientCard = CurrentOrder.clientCard;
		pickedPaymentMethod = CurrentOrder.paymentMethod;
		isRsOrder = CurrentOrder.isRso;
		rsoSlots = CurrentOrder.rsoSlots;
	}

	/**
	 * Writes every editable field back to CurrentOrder so the map screen and a later visit to this
	 * screen see the edits. Notes are taken from the text field at the time of the call.
	 */
	private void saveCurrentOrder() {
		Log.d(TAG, "saveCurrentOrder()");
		CurrentOrder.companyId = companyId;
		CurrentOrder.addressFrom = addressFrom;
		CurrentOrder.manualLocation = manualLocation;
		CurrentOrder.manualDestination = manualDestination;
		CurrentOrder.addressTo = addressTo;
		CurrentOrder.time = pickedTime;
		CurrentOrder.notes = txtNotes.getText().toString();
		CurrentOrder.clientCard = pickedClientCard;
		CurrentOrder.paymentMethod = pickedPaymentMethod;
		CurrentOrder.isRso = isRsOrder;
		CurrentOrder.rsoSlots = rsoSlots;
		Log.d(TAG, CurrentOrder.logDetails());
	}

	/**
	 * Load companies from the company manager
	 */
	private void loadCompanies() {
		// Rebuilds the adapter from every company CompanyManager iterates, adding only those that
		// report isSelected, and clears each one's cached estPriceInfo. selectedCompany changes
		// only when a company reports isDefault; if several do, the last in iteration order wins.
		Log.d(TAG, "loadCompanies()");

		synchronized (companyAdapter) {
			companyAdapter.clear();

			// build list only from selected companies
			Iterator<Integer> it = CompanyManager.getIterator();
			while(it.hasNext()) {
				Company c = CompanyManager.getById(it.next());
				c.estPriceInfo = "";
				if(c.isSelected()) {
					companyAdapter.addCompany(c);
				}
				if(c.isDefault()) {
					selectedCompany = c;
					CurrentOrder.companyId = selectedCompany.getId();
				}
			}

			companyAdapter.refresh();
			// set active company
			Log.d(TAG, "selected company = " + selectedCompany.getName());
			Log.d(TAG, "setting current item " + companyAdapter.getPositionByCompany(selectedCompany));
			mPager.setCurrentItem(companyAdapter.getPositionByCompany(selectedCompany));
		}
	}

	/**
	 * Unlike loadCompanies, keeps the adapter's current list and only refreshes it. It then moves
	 * the pager to CompanyManager's default company, if there is one.
	 */
	private void refreshCompanies() {
		Log.d(TAG, "refreshCompanies()");
		synchronized (companyAdapter) {
			companyAdapter.refresh();
			// set active company
			selectedCompany = CompanyManager.getDefaultCompany();
			if(selectedCompany != null) {
				CurrentOrder.companyId = selectedCompany.getId();
				Log.d(TAG, "selected company = " + selectedCompany.getName());
				Log.d(TAG, "setting current item " + companyAdapter.getPositionByCompany(selectedCompany));
				mPager.setCurrentItem(companyAdapter.getPositionByCompany(selectedCompany));
			}
		}
	}

	/**
	 * Sends request to calculate ride price
	 */
	private void requestRidePrice() {
		// Sends nothing without a destination. One request asks for prices for all selected
		// company ids at once. The pickup uses manualLocation when set, otherwise addressFrom.
		// Setting the local handler routes the MSG_CALC_PRICE reply to CmdHandler.
		if(manualDestination == null) return;
		GetRidePriceRequest request = new GetRidePriceRequest();
		request.CompanyIds = CompanyManager.getSelectedCompaniesIds();
		if(manualDestination != null) {
			request.LatDest = manualDestination.latitude;
			request.LonDest = manualDestination.longitude;
		}
		if(manualLocation != null) {
			request.Lat = manualLocation.latitude;
			request.Lon = manualLocation.longitude;
		} else {
			request.Lat = addressFrom.LAT;
			request.Lon = addressFrom.LON;
		}
		RestCommandParser.setLocalHandler(handler);
		RestCommandMaker.calculateRidePrice(request);
	}

	/**
	 * Sets listeners for elements whose values we can modify
	 */
	private void setupFieldListeners() {
		// Tapping a whole row leaves this screen to choose a point on the map. Tapping the edit
		// icon opens the text address search and stays here.
		findViewById(R.id.layout_from).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isDoubleClick(lastClickTime)) return;
				lastClickTime = SystemClock.elapsedRealtime();
				requestLocationFromMap();
			}
		});

		findViewById(R.id.layout_to).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isDoubleClick(lastClickTime)) return;
				lastClickTime = SystemClock.elapsedRealtime();
				requestDestinationFromMap();
			}
		});

		findViewById(R.id.ic_edit_from).setOnClickListener(fromClickListener);
		findViewById(R.id.ic_edit_to).setOnClickListener(toClickListener);

		// Ride share needs a destination (validateOrder rejects a shared order with no addressTo),
		// so the hint changes with the switch. Turning it on with rsoSlots at 0 sets it to 1, so
		// the label reads "1/" followed by the maximum. Turning it off resets the count to 0.
		switchRideshare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isRsOrder = isChecked;
				icRso.setEnabled(isChecked);
				layoutSlots.setVisibility(isChecked?View.VISIBLE:View.GONE);
				if(isChecked) {
                    txtAddressTo.setHint(R.string.hint_destination);
					if(rsoSlots == 0) {
						rsoSlots = 1;
					}
					txtRsoSlots.setText(String.format(Locale.getDefault(), "%d/%d", rsoSlots, XConfiguration.RSO_MAX_SEAT_COUNT));
				} else {
                    txtAddressTo.setHint(R.string.txt_optional);
					rsoSlots = 0;
					txtRsoSlots.setText("");
				}
			}
		});

		// At the maximum, taps leave the count unchanged but still rewrite the label.
		icAddRsoSlot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "[click] - add rso slot");
				if(rsoSlots < XConfiguration.RSO_MAX_SEAT_COUNT) {
					rsoSlots++;
				}
				txtRsoSlots.setText(String.format(Locale.getDefault(), "%d/%d", rsoSlots, XConfiguration.RSO_MAX_SEAT_COUNT));
			}
		});

		// The count cannot drop below 1 here; it only goes to 0 when the switch is turned off.
		icRemoveRsoSlot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "[click] - remove rso slot");
				if(rsoSlots > 1) {
					rsoSlots--;
				}
				txtRsoSlots.setText(String.format(Locale.getDefault(), "%d/%d", rsoSlots, XConfiguration.RSO_MAX_SEAT_COUNT));
			}
		});
	}

	/**
	 * Returns to the map for manual destination selection
	 */
	private void requestDestinationFromMap() {
		// Price info is cleared because the route will change. The order is saved so the caller
		// sees it, and RESULT_SELECT_DEST returns the current manualDestination, which may be
		// null. shutDown detaches the handler and receiver before finish.
		sendGoogleAnalyticsEvent("ord_to_change_map");
		companyAdapter.clearPriceInfo();
		saveCurrentOrder();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_COORDS_TO_CENTER, CurrentOrder.manualDestination);
		setResult(RESULT_SELECT_DEST, intent);
		shutDown();
		finish();
	}

	/**
	 * Like requestDestinationFromMap, but for the pickup. The map centres on manualLocation, or on
	 * addressFrom's coordinates when no manual pickup point is set.
	 */
	private void requestLocationFromMap() {
		sendGoogleAnalyticsEvent("ord_from_change_map");
		companyAdapter.clearPriceInfo();
		saveCurrentOrder();
		Intent intent = new Intent();
		if(CurrentOrder.manualLocation == null) {
			intent.putExtra(EXTRA_COORDS_TO_CENTER, new LatLng(CurrentOrder.addressFrom.LAT, CurrentOrder.addressFrom.LON));
		} else {
			intent.putExtra(EXTRA_COORDS_TO_CENTER, CurrentOrder.manualLocation);
		}
		setResult(RESULT_SELECT_LOC, intent);
		shutDown();
		finish();
	}

	/**
	 * Sets only the pickup label from addressFrom.
	 */
	private void init() {
		if(addressFrom != null) {
			txtAddressFrom.setText(addressFrom.toOrderDetailsString());
		}
	}

	/**
	 * Fills the views from the loaded fields. The payment label shows a stored client card number
	 * first; otherwise it shows a label for the payment method, with unknown methods falling back
	 * to the generic "pay" text. Setting the switch fires its listener only when the value
	 * changes, and that listener shows the slots and turns a loaded count of 0 into 1.
	 */
	private void initScreen() {
		if(addressFrom != null) {
			txtAddressFrom.setText(addressFrom.toOrderDetailsString());
		}
		if(addressFrom != null) {
			txtAddressFrom.setText(addressFrom.toOrderDetailsString());
		}
		if(addressTo != null) {
			txtAddressTo.setText(addressTo.toOrderDetailsString());
		}
		if(pickedTime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			txtTimeChooser.setText(sdf.format(pickedTime));
		}
		txtNotes.setText(CurrentOrder.notes);
		if(!TextUtils.isEmpty(CurrentOrder.clientCard)) {
			txtPaymentMethod.setText(CurrentOrder.clientCard);
		} else {
			switch (pickedPaymentMethod) {
				case DranoDorPaymentType.CASH:
					txtPaymentMethod.setText(getString(R.string.label_payment_cash));
					break;
				case DranoDorPaymentType.LPB:
					txtPaymentMethod.setText(getString(R.string.label_payment_bank));
					break;
				default:
					txtPaymentMethod.setText(getString(R.string.label_pay));
					break;
			}
		}
		switchRideshare.setChecked(isRsOrder);
	}

	/**
	 * Like initScreen, but it shows CurrentOrder.clientCard as the payment text whatever the
	 * method, and it leaves the ride-share switch alone.
	 */
	private void initWithDestination() {
		if(addressFrom != null) {
			txtAddressFrom.setText(addressFrom.toOrderDetailsString());
		}
		if(addressTo != null) {
			txtAddressTo.setText(addressTo.toOrderDetailsString());
		}
		if(pickedTime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			txtTimeChooser.setText(sdf.format(pickedTime));
		}
		txtNotes.setText(CurrentOrder.notes);
		txtPaymentMethod.setText(CurrentOrder.clientCard);
	}

	/**
	 * Handles two message sources. Codes 120 and 121 are posted by MakeOrderTask and
	 * CreateRsoTask; MSG_VALIDATE_CARD and MSG_CALC_PRICE come from RestCommandParser through the
	 * local handler. All values share one switch, so a clash with a parser constant would be a
	 * compile error from duplicate case labels.
	 */
	private class CmdHandler extends Handler {
		final byte MSG_BUTTON_TRIGGER = 2;
		final byte MSG_CREATE_ORDER_RESULT = 120;
		final byte MSG_CREATE_RSO_RESULT = 121;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CREATE_ORDER_RESULT:
					CreateOrderResponse response = (CreateOrderResponse) msg.obj;
					// A null response is treated as no connection, and the app's name is filled
					// into the message.
					if(response == null) {
						showErrorDialog(getString(R.string.dialog_error_title),
								getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
					} else {
						// Success logs an event with the company name and closes the screen
						// without clearing CurrentOrder.
						if(response.isSuccess()) {
							Log.d(TAG, "create order - success, order created");
							sendGoogleAnalyticsEvent(String.format("ord_make_order_%s", company.getName()));
							shutDown();
							finish();
						} else {
							Log.e(TAG, "create order - ec = " + response.ErrorCode);
							showErrorDialog(getString(R.string.dialog_error_title), response.getStatus(OrderConfirmationActivity.this));
						}
					}
					break;

				case MSG_CREATE_RSO_RESULT:
					CreateSharedOrderResponse rsoResponse = (CreateSharedOrderResponse) msg.obj;
					if(rsoResponse == null) {
						showErrorDialog(getString(R.string.dialog_error_title),
								getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
					} else {
						if(rsoResponse.isSuccess()) {
							Log.d(TAG, "create rso - success, order created");
							sendGoogleAnalyticsEvent(String.format("ord_make_rso_%s", company.getName()));
							shutDown();
							finish();
						} else {
							Log.e(TAG, "create rso - ec = " + rsoResponse.ErrorCode);
							showErrorDialog(getString(R.string.dialog_error_title), rsoResponse.getStatus(OrderConfirmationActivity.this));
						}
					}
					break;

				case MSG_BUTTON_TRIGGER:
					break;

				// A card is accepted only when both the call succeeded and the server marks it
				// valid. Any other answer clears the stored card and shows the server's status
				// text.
				case RestCommandParser.MSG_VALIDATE_CARD:
					ClientCardValidationResponse oResponse = (ClientCardValidationResponse) msg.obj;
					if(oResponse.isSuccess() && oResponse.IsValid) {
						pickedClientCard = oResponse.CardNumber;
						txtPaymentMethod.setText(pickedClientCard);
					} else {
						pickedClientCard = "";
						showErrorDialog("", oResponse.getStatus(OrderConfirmationActivity.this));
					}
					break;

				// Prices is keyed by Long, so the int company id is boxed as a Long; an Integer
				// key would not match. The whole map then goes to the adapter so each company page
				// can show its own price.
				case RestCommandParser.MSG_CALC_PRICE:
					GetRidePriceResponse rpResponse = (GetRidePriceResponse) msg.obj;
					if(rpResponse.isSuccess()) {
						txtEstPrice.setText(String.valueOf(rpResponse.Prices.get(Long.valueOf(company.getId()))));
						companyAdapter.updatePriceInfo(rpResponse.Prices);
					} else {
						txtEstPrice.setText(getString(R.string.msg_err_cant_calc_price));
					}
					break;
			}
		}
	};

	/**
	 * Every finishing path calls this. It drops pending MSG_BUTTON_TRIGGER messages and
	 * unregisters the receiver, swallowing the IllegalArgumentException thrown when it is already
	 * unregistered, so repeat calls are harmless. It also detaches the local handler so later
	 * parser replies no longer reach this activity.
	 */
	private void shutDown() {
		if(handler != null) {
			handler.removeMessages(handler.MSG_BUTTON_TRIGGER);
		}
		try {
			unregisterReceiver(companiesRefreshReceiver);
		} catch(IllegalArgumentException iae) {
			//handle if not registered - nothing
		}
		RestCommandParser.removeLocalHandler();
	}

	/**
	 * Back discards the whole order with CurrentOrder.clear, unlike the map exits, which save it.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		sendGoogleAnalyticsEvent("ord_back");
		CurrentOrder.clear();
		setResult(Activity.RESULT_CANCELED);
		shutDown();
		super.onBackPressed();
	}

	/**
	 * Unregisters again for exits that skipped shutDown. The catch absorbs the case where shutDown
	 * already did it.
	 */
	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(companiesRefreshReceiver);
		} catch(IllegalArgumentException e) {
			//handle if not registered - nothing
		}
		super.onDestroy();
		finish();
	}

	/**
	 * Same effect as back: clears the order, detaches, and returns RESULT_CANCELED.
	 */
	public void click_btnCancel(View view) {
		Log.d(TAG, "click_btnCancel()");
		sendGoogleAnalyticsEvent("ord_back");
		CurrentOrder.clear();
		shutDown();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * After validation passes, a yes/no dialog asks for confirmation. For a shared order its
	 * message is formatted with the seat count and RSO_DELAY. The order itself is sent only from
	 * onActivityResult under CODE_ORDER_CONFIRM.
	 */
	public void click_btnConfirm(View view) {
		Log.d(TAG, "click_btnConfirm()");
		if (Utils.isDoubleClick(lastClickTime)) return;
		lastClickTime = SystemClock.elapsedRealtime();
		if(!validateOrder()) {
			Log.e(TAG, "order validation error");
			return;
		}
		Intent intent = new Intent(this, DialogYesNoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(DialogYesNoActivity.EXTRA_TITLE, getResources().getString(R.string.title_order_confirm));
		if(isRsOrder) {
			bundle.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.msg_rso_order_confirm, rsoSlots, XConfiguration.RSO_DELAY));
		} else {
			bundle.putString(DialogYesNoActivity.EXTRA_INFO, getResources().getString(R.string.msg_order_confirm));
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, CODE_ORDER_CONFIRM);
	}

	/**
	 * The picker's result comes back under CODE_TIMEPICKER, where any non-OK result resets the
	 * time to "now".
	 */
	public void click_btnChooseTime(View view) {
		Log.d(TAG, "click_btnChooseTime()");
		if (Utils.isDoubleClick(lastClickTime)) return;
		sendGoogleAnalyticsEvent("ord_set_time");
		lastClickTime = SystemClock.elapsedRealtime();
		startActivityForResult(new Intent(OrderConfirmationActivity.this, TimePicker2Activity.class), CODE_TIMEPICKER);
	}

	/**
	 * Passes companyId, widened to long, so the picker knows which company's payment methods
	 * apply. The choice comes back under CODE_PAYMENT_SELECTION.
	 */
	public void click_btnPaymentMethod(View view) {
		Log.d(TAG, "click_btnPaymentMethod()");
		if (Utils.isDoubleClick(lastClickTime)) return;
		lastClickTime = SystemClock.elapsedRealtime();
		Bundle bundle = new Bundle();
		bundle.putLong(PaymentPreSelectionActivity.EXTRA_COMPANY_ID, companyId);
		Intent intent = new Intent(this, PaymentPreSelectionActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, CODE_PAYMENT_SELECTION);
	}

	public void click_btnRideShare(View view) {
		Log.d(TAG, "click_btnRideShare()");
		if (Utils.isDoubleClick(lastClickTime)) return;
		lastClickTime = SystemClock.elapsedRealtime();


	}

	/**
	 * Checks run in order and stop at the first failure, showing its dialog: blocked client,
	 * company not available, then, for shared orders only, a missing destination or having neither
	 * a client card for this company nor a bank card.
	 */
	private boolean validateOrder() {
		Log.d(TAG, "validateOrder()");
		if(CTProfile.Blocked) {
			showErrorDialog("", getString(R.string.msg_err_client_blocked));
			return false;
		}
        if(!AvailableCompanies.available(company.getId())) {
            showErrorDialog("", String.format(getString(R.string.msg_err_server_down), company.name));
            return false;
        }
        if(isRsOrder) {
			if(addressTo == null) {
				showErrorDialog("", getString(R.string.msg_rso_no_destination));
				return false;
			}
			if(!CTProfile.hasClientCardsForCompany(company.getId()) && !CTProfile.hasBankCards()) {
				showErrorDialog("", getString(R.string.msg_rso_no_cards));
				return false;
			}
		}
		return true;
	}

	/**
	 * Send order creation request to server
	 */
	private void makeOrder() {
		// A shared order is sent by makeRsOrder instead. Otherwise POS prefers the manual pickup
		// point over addressFrom, and POS_TO and ADDR_TO are set only when a destination exists.
		Log.d(TAG, "makeOrder()");
		if(isRsOrder) {
			Log.d(TAG, "RS-order flag detected, switching to RS-order creation...");
			makeRsOrder();
			return;
		}
		String orderNotes = txtNotes.getText().toString();
		CreateOrderRequest request = new CreateOrderRequest();
		request.CompanyId = company.getId();
		request.Note = orderNotes;

		if(manualLocation == null) {
			request.POS = new PositionTrck(addressFrom.LAT, addressFrom.LON);
		} else {
			request.POS = new PositionTrck(manualLocation.latitude, manualLocation.longitude);
		}
		if(manualDestination != null) {
			request.POS_TO = new PositionTrck(manualDestination.latitude, manualDestination.longitude);
		}

		request.ADDR = addressFrom;
		if(addressTo != null) {
			request.ADDR_TO = addressTo;
		}

		request.Date = pickedTime;

		request.ClientCardNumber = pickedClientCard;
		request.PaymentType = pickedPaymentMethod;
		new MakeOrderTask().execute(request);
	}

	/**
	 * doInBackground starts its own Thread for the network call and returns at once. The response
	 * is moved to the UI thread with runOnUiThread and posted to CmdHandler as
	 * MSG_CREATE_ORDER_RESULT; a null response there means no connection.
	 */
	private class MakeOrderTask extends AsyncTask<CreateOrderRequest, Void, Void> {
		@Override
		protected Void doInBackground(final CreateOrderRequest... params) {
			CreateOrderRequest request = params[0];
			// The configured key is attached just before sending, not in makeOrder.
			request.Key = XConfiguration.key;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					final CreateOrderResponse response = RestCommandMaker.createOrder(request);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(handler != null) {
								handler.obtainMessage(handler.MSG_CREATE_ORDER_RESULT, response).sendToTarget();
							}
						}
					});
				}
			};
			Thread thr = new Thread(r);
			thr.start();
			return null;
		}
	}

	/**
	 * Same pattern as MakeOrderTask for shared orders, posting MSG_CREATE_RSO_RESULT.
	 */
	private class CreateRsoTask extends AsyncTask<CreateSharedOrderRequest, Void, Void> {
		@Override
		protected Void doInBackground(final CreateSharedOrderRequest... params) {
			CreateSharedOrderRequest request = params[0];
			request.Key = XConfiguration.key;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					final CreateSharedOrderResponse response = RestCommandMaker.createRso(request);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(handler != null) {
								handler.obtainMessage(handler.MSG_CREATE_RSO_RESULT, response).sendToTarget();
							}
						}
					});
				}
			};
			Thread thr = new Thread(r);
			thr.start();
			return null;
		}
	}

	/**
	 * A shared order carries the pickup and destination only as addresses; manual coordinates are
	 * not sent. With no picked time, the order time is Utils.getFixCalendar plus RSO_DELAY
	 * minutes. For example, 10:00 with a delay of 15 gives 10:15.
	 */
	private void makeRsOrder() {
		Log.d(TAG, "makeRsOrder()");
		CreateSharedOrderRequest request = new CreateSharedOrderRequest();
		RSOrderSimple order = new RSOrderSimple();
		order.ADDR_FROM = addressFrom;
		order.ADDR_TO = addressTo;
		order.CompanyId = company.getId();
		request.ClientCardNumber = pickedClientCard;
		request.PaymentType = pickedPaymentMethod;
		if(pickedTime == null) {
			Calendar c = Utils.getFixCalendar();
			c.add(Calendar.MINUTE, XConfiguration.RSO_DELAY);
			order.OrderTime = c.getTime();
		} else {
			order.OrderTime = pickedTime;
		}
		request.Order = order;
		request.SeatCount = rsoSlots;
		new CreateRsoTask().execute(request);
	}

	/**
	 * Results come back here from the time picker, address search, payment picker and confirmation
	 * dialog. The switch dispatches on the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CODE_TIMEPICKER:
				if(resultCode == Activity.RESULT_OK) {
					// A null extra leaves the label as it was, but pickedTime becomes null, which
					// means "now".
					pickedTime = (Date) data.getSerializableExtra(TimePicker2Activity.EXTRA_DATETIME);
					if(pickedTime != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
						txtTimeChooser.setText(sdf.format(pickedTime));
					}
				} else {
					// Any non-OK result, such as backing out of the picker, resets the time to
					// "now".
					pickedTime = null;
					txtTimeChooser.setText(R.string.txt_now);
				}
				break;

			case CODE_CHANGE_FROM:
				if(resultCode == Activity.RESULT_OK) {
					FIND_ADDRESS address = (FIND_ADDRESS) data.getSerializableExtra(AddressAutoCompleteActivity.EXTRA_ADDRESS);
					if(address != null) {
						// The chosen address also becomes the manual pickup point, so price and
						// order requests use its coordinates.
						addressFrom = new Addr(address);
						txtAddressFrom.setText(addressFrom.toOrderDetailsString());
						manualLocation = new LatLng(address.LAT, address.LON);
						requestRidePrice();
					}
				}
				// Runs whatever the result, so a price is requested again even after a cancel.
				requestRidePrice();
				break;

			case CODE_CHANGE_TO:
				if(resultCode == Activity.RESULT_OK) {
					FIND_ADDRESS address = (FIND_ADDRESS) data.getSerializableExtra(AddressAutoCompleteActivity.EXTRA_ADDRESS);
					if(address != null) {
						addressTo = new Addr(address);
						txtAddressTo.setText(addressTo.toOrderDetailsString());
						manualDestination = new LatLng(address.LAT, address.LON);
						requestRidePrice();
					} else {
						// An OK result without an address clears the destination in both
						// CurrentOrder and the fields. The later requestRidePrice then returns
						// early because manualDestination is null, and the estimate is blanked.
						CurrentOrder.manualDestination = null;
						CurrentOrder.addressTo = null;
						manualDestination = CurrentOrder.manualDestination;
						addressTo = CurrentOrder.addressTo;
						txtAddressTo.setText(R.string.txt_optional);
						txtEstPrice.setText("");
					}
				} else {
					// On cancel, the label is rewritten from the current addressTo, if there is
					// one.
					if(addressTo != null)
						txtAddressTo.setText(addressTo.toOrderDetailsString());
				}
				requestRidePrice();
				break;

			case CODE_PICK_CLIENT_CARD:
				if(resultCode == Activity.RESULT_OK) {
					String clientCard = data.getStringExtra("$clientcard");
					// The card is validated on the server first; it is stored only when
					// MSG_VALIDATE_CARD reports it valid.
					ClientCardValidationRequest request = new ClientCardValidationRequest();
					request.BrandId = company.id;
					request.CardNumber = clientCard;
					request.Language = LocaleManager.getLocale(getResources()).getLanguage();
					RestCommandParser.setLocalHandler(handler);
					RestCommandMaker.validateClientCard(request);
				}
				break;

			// The client card case never places the order here, even under NO_CONFIRM. ALFABANK
			// uses the same label as LPB. An unknown method shows the generic label and drops any
			// card.
			case CODE_PAYMENT_SELECTION:
			case CODE_PAYMENT_SELECTION_NO_CONFIRM:
				if(resultCode == Activity.RESULT_OK) {
					// Cash and both bank methods drop any client card. With
					// CODE_PAYMENT_SELECTION_NO_CONFIRM they place the order right away, skipping
					// the yes/no dialog.
					pickedPaymentMethod = data.getIntExtra(PaymentPreSelectionActivity.EXTRA_METHOD, 0);
					switch (pickedPaymentMethod) {
						case DranoDorPaymentType.CASH:
							txtPaymentMethod.setText(getString(R.string.label_payment_cash));
							pickedClientCard = "";
							if(requestCode == CODE_PAYMENT_SELECTION_NO_CONFIRM) {
								makeOrder();
							}
							break;
						case DranoDorPaymentType.LPB:
							txtPaymentMethod.setText(getString(R.string.label_payment_bank));
							pickedClientCard = "";
							if(requestCode == CODE_PAYMENT_SELECTION_NO_CONFIRM) {
								makeOrder();
							}
							break;
						// client card: validate it before use
						case DranoDorPaymentType.CLIENT_CARD:
							// The card number comes from the picker and goes to the server with
							// this company's id and the current UI language.
							String clientCard = data.getStringExtra(PaymentPreSelectionActivity.EXTRA_CLIENT_CARD);
							ClientCardValidationRequest request = new ClientCardValidationRequest();
							request.BrandId = company.id;
							request.CardNumber = clientCard;
							request.Language = LocaleManager.getLocale(getResources()).getLanguage();
							RestCommandParser.setLocalHandler(handler);
							RestCommandMaker.validateClientCard(request);
							break;
						case DranoDorPaymentType.ALFABANK:
							txtPaymentMethod.setText(getString(R.string.label_payment_bank));
							pickedClientCard = "";
							if(requestCode == CODE_PAYMENT_SELECTION_NO_CONFIRM) {
								makeOrder();
							}
							break;
						default:
							txtPaymentMethod.setText(getString(R.string.label_pay));
							pickedClientCard = "";
							break;
					}
				}
				break;

			// makeOrder runs only when the dialog returns MSG_YES; any other result leaves the
			// screen open.
			case CODE_ORDER_CONFIRM:
				// The dialog confirms with MSG_YES, which is not Activity.RESULT_OK.
				if(resultCode == DialogYesNoActivity.MSG_YES) {
					Log.i(TAG, "creation confirmed by user");
					makeOrder();
				}
				break;
		}
	}

	/**
	 * The title and message are passed to ErrorDialogActivity as "$title" and "$info".
	 */
	private void showErrorDialog(String title, String message) {
		// Started as a plain activity, not for a result, so this screen's state is untouched.
		// Validation errors pass an empty title.
		Intent intent = new Intent(this, ErrorDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(ErrorDialogActivity.EXTRA_TITLE, title);
		bundle.putString(ErrorDialogActivity.EXTRA_INFO, message);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Logs the event name and forwards it to the event logger on the application object. The cast
	 * requires the app's Application class to be DranoDorApplication.
	 */
	private void sendGoogleAnalyticsEvent(String eventName) {
		Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", eventName));
		((DranoDorApplication) getApplication()).logFirebaseEvent(this, eventName);
	}

}
