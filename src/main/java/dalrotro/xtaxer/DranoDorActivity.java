/*
 * Runs the client's map screen as a state machine over the shared XConfiguration.PROGRAM_STATE and
 * the static CurrentOrder. Replies from the REST layer arrive as Messages on cmdHandler, and each
 * handler method updates that state and then calls showState, which sets every panel's visibility
 * from the state and pickMode. Location fixes flow into CurrentLocation and the user marker, and
 * car tracks feed both the per-company time labels and the waiting time drawn on that marker.
 * Ordering goes out to OrderConfirmationActivity and comes back through onActivityResult, either
 * to start picking a point whose nearest address reopens the confirmation, or with menu outcomes
 * such as sign-out. The map arrives asynchronously, so every map-dependent step checks for null
 * until onMapReady has run.
 */
package dalrotro.xtaxer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.navigation.CurrentLocation;
import com.dranodor.core.navigation.TrackingTimer;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.rso.LeaveRsoRequest;
import com.dranodor.core.netrest.structures.EndOfTrip;
import com.dranodor.core.netrest.structures.NeedPayment;
import com.dranodor.core.netrest.structures.TrackingOrderData;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.PositionTrck;
import com.dranodor.core.network.structures.Trck;
import com.dranodor.core.preferences.Prefs;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.ProgramState;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;

import dalrotro.xtaxer.map.AllCarsOverlay;
import dalrotro.xtaxer.map.CarTrackingOverlay;
import dalrotro.xtaxer.map.LocationTrackingOverlay;
import dalrotro.xtaxer.tp.ui.MainMenuRegisteredActivity;
import dalrotro.xtaxer.tp.ui.OrderInfoLayout;
import dalrotro.xtaxer.tp.ui.ProgressDialogActivity;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.ui.EndOfTripReceiptActivity;
import dalrotro.xtaxer.ui.ReceiptActivity;
import dalrotro.xtaxer.ui.RideSharingOrdersActivity;
import dalrotro.xtaxer.ui.auth.AuthorizationActivity;
import dalrotro.xtaxer.ui.auth.EntranceActivity;
import dalrotro.xtaxer.ui.pager.CompanyFragmentAdapter;
import dalrotro.xtaxer.ui.pager.CompanyPopupLayout;
import dalrotro.xtaxer.utils.LocaleManager;

/**
 * The main screen: the map with the cars, the companies and the current order. It receives the
 * replies that RestCommandParser hands to the main handler and keeps XConfiguration.PROGRAM_STATE.
 */
public class DranoDorActivity extends AppCompatActivity implements OnMapReadyCallback {
	private static final String TAG = "DranoDorActivity";

	/**
	 * Broadcast action handled by companiesRefreshReceiver, which refreshes the companies already
	 * in the pager and the popup; it does not call loadCompanies, so the set of pages stays the
	 * same.
	 */
	public static final String ACTION_REFRESH_COMPANIES = "dalrotro.xtaxer.ACTION_REFRESH_COMPANIES";

	// request codes; 10 is taken by OrderInfoLayout's cancel dialog
	private static final int REQ_ORDER = 1;
	private static final int REQ_MENU = 2;
	private static final int REQ_PROGRESS = 3;
	private static final int REQ_RECEIPT = 4;
	private static final int REQ_END_OF_TRIP = 5;
	/**
	 * Must equal the request code OrderInfoLayout starts its cancel dialog with, because
	 * onActivityResult matches only this code to send the cancel or leave request.
	 */
	private static final int REQ_CANCEL_ORDER = 10;

	private GoogleMap map;
	private AllCarsOverlay allCarsOverlay;
	private CarTrackingOverlay carOverlay;
	private LocationTrackingOverlay userOverlay;
	/** The selected company's waiting time in seconds; no estimate yet gives the default icon. */
	private int userWaitingTime = Integer.MAX_VALUE;
	/**
	 * Set on the first fix only, so later fixes update the marker but leave the camera where the
	 * user has moved it.
	 */
	private boolean cameraOnUser;

	private ViewPager pager;
	private CompanyFragmentAdapter companyAdapter;
	private CompanyPopupLayout companyPopup;
	private OrderInfoLayout orderInfo;
	private TextView txtAddress;
	private TextView txtStatus;
	private Button btnOrder;
	private View layoutPick;

	/** 0, or the OrderConfirmationActivity result that started picking a point on the map */
	private int pickMode;
	/**
	 * Kept between the pick request and its MSG_NEAREST_ADDRESS reply, so onNearestAddress can
	 * store the exact point next to the address it gets back.
	 */
	private LatLng pickedPoint;
	/**
	 * HistoryOrderId of the last receipt opened; -1 means none yet, so a repeated payment event
	 * for the same order does not open ReceiptActivity a second time.
	 */
	private long receiptOrderId = -1;
	/**
	 * Starts true, so an initial MSG_CONNECTION_ESTABLISHED shows no toast; only a change in
	 * either direction is announced.
	 */
	private boolean connected = true;

	private FusedLocationProviderClient locationClient;

	/** Receives the device's location fixes. */
	public final LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult result) {
			// Stored globally before showUser runs, because showUser reads the fix back from
			// CurrentLocation instead of taking it as an argument.
			CurrentLocation.setCurrentLocation(result.getLastLocation());
			showUser();
		}
	};

	private final BroadcastReceiver companiesRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			companyAdapter.refresh();
			// Jumps back to the default company's page, since a refresh may have changed which
			// company is the default.
			pager.setCurrentItem(companyAdapter.getPositionByCompany(CompanyManager.getDefaultCompany()));
			companyPopup.refresh(CompanyManager.getDefaultCompany());
		}
	};

	/**
	 * Bound to the main looper, so RestCommandParser can post from network threads while every
	 * handler method below still touches views on the UI thread; msg.obj is cast to the type that
	 * each code carries.
	 */
	private final Handler cmdHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RestCommandParser.MSG_UPDATE_ADDRESS:
					showPickupAddress((Addr) msg.obj);
					break;
				case RestCommandParser.MSG_NEAREST_ADDRESS:
					onNearestAddress((Addr) msg.obj);
					break;
				case RestCommandParser.MSG_UPDATE_ALL_CARS_COMPANIES:
					showCars((Trck[]) msg.obj);
					break;
				case RestCommandParser.MSG_ORDER_CREATED:
				case RestCommandParser.MSG_RSO_CREATED:
					onOrderCreated();
					break;
				case RestCommandParser.MSG_ORDER_TRACKING:
					onOrderTracking();
					break;
				case RestCommandParser.MSG_NEED_PAYMENT_EVENT:
					onNeedPayment((NeedPayment) msg.obj);
					break;
				case RestCommandParser.MSG_END_OF_TRIP_EVENT:
					onEndOfTrip((EndOfTrip) msg.obj);
					break;
				case RestCommandParser.MSG_ORDER_CANCEL:
					backToRuntime();
					break;
				case RestCommandParser.MSG_UNAUTHORIZED:
					onUnauthorized();
					break;
				case RestCommandParser.MSG_NO_CONNECTION:
				case RestCommandParser.MSG_CONNECTION_ESTABLISHED:
					// Both codes share one path; showConnection passes true only for
					// MSG_CONNECTION_ESTABLISHED.
					showConnection(msg.what == RestCommandParser.MSG_CONNECTION_ESTABLISHED);
					break;
			}
		}
	};

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context before any resources load, so strings and layouts come out in the
		// language chosen through LocaleManager.
		super.attachBaseContext(LocaleManager.setLocale(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dranodor);

		pager = findViewById(R.id.pager);
		companyPopup = findViewById(R.id.company_popup);
		orderInfo = findViewById(R.id.order_info);
		txtAddress = findViewById(R.id.txt_address);
		txtStatus = findViewById(R.id.txt_order_status);
		btnOrder = findViewById(R.id.btn_order);
		layoutPick = findViewById(R.id.layout_pick);

		companyAdapter = new CompanyFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(companyAdapter);
		// Runs after setAdapter, because loadCompanies moves the pager to the default company's
		// page.
		loadCompanies();

		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		registerReceiver(companiesRefreshReceiver, new IntentFilter(ACTION_REFRESH_COMPANIES));

		// Registered before the first request below, so the reply to findRunningOrder reaches this
		// screen; onResume registers it again when the screen returns to the front.
		RestCommandParser.setHandler(cmdHandler);
		// Every launch starts in RUNTIME; the tracking reply from findRunningOrder moves the state
		// on if an order is already running.
		XConfiguration.PROGRAM_STATE = ProgramState.RUNTIME;
		showState();

		locationClient = LocationServices.getFusedLocationProviderClient(this);
		try {
			// One fix about every 10 s at high accuracy, delivered on the main looper; without
			// location permission the SecurityException is only logged and no fixes arrive through
			// locationCallback.
			locationClient.requestLocationUpdates(LocationRequest.create().setInterval(10000)
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), locationCallback, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission", e);
		}
		findRunningOrder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RestCommandParser.setHandler(cmdHandler);
		TrackingTimer.startTimer();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(companiesRefreshReceiver);
		// The timer is stopped only when the activity is finishing, so a recreation such as a
		// rotation keeps tracking running; sign-out and onUnauthorized stop it themselves.
		locationClient.removeLocationUpdates(locationCallback);
		if (isFinishing()) {
			TrackingTimer.stopTimer();
		}
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		allCarsOverlay = new AllCarsOverlay(map, this);
		// Created together with map, so the null check on map in showUser also covers userOverlay.
		userOverlay = new LocationTrackingOverlay(map, BitmapFactory.decodeResource(getResources(), R.drawable.ic_loc_marker));
		showUser();
	}

	/** Brings the camera to the user on the first fix and shows the user with the waiting time. */
	private void showUser() {
		Location loc = CurrentLocation.getCurrentLocation();
		// Does nothing until both the map and a first fix exist; whichever of onMapReady and
		// onLocationResult comes second draws the marker.
		if (map == null || loc == null) return;
		LatLng user = new LatLng(loc.getLatitude(), loc.getLongitude());
		if (!cameraOnUser) {
			map.moveCamera(CameraUpdateFactory.newLatLng(user));
			cameraOnUser = true;
		}
		// userWaitingTime is in seconds; Integer.MAX_VALUE means no estimate has arrived yet.
		userOverlay.updateLocation(user.latitude, user.longitude, userWaitingTime);
	}

	/** Asks the server for an order that this screen did not create; it comes as MSG_ORDER_TRACKING. */
	private void findRunningOrder() {
		// The request runs off the UI thread; an order found this way comes back as
		// MSG_ORDER_TRACKING and is picked up by the RUNTIME branch of onOrderTracking.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RestCommandMaker.orderTrackingWithResult();
			}
		}).start();
	}

	private void loadCompanies() {
		companyAdapter.clear();
		Iterator<Integer> it = CompanyManager.getIterator();
		while (it.hasNext()) {
			Company c = CompanyManager.getById(it.next());
			// Only companies the user has selected get a page; the others stay in CompanyManager
			// but are not shown.
			if (c.isSelected()) {
				companyAdapter.addCompany(c);
			}
		}
		companyAdapter.refresh();
		pager.setCurrentItem(companyAdapter.getPositionByCompany(CompanyManager.getDefaultCompany()));
	}

	/** Shows what belongs to the program state: the companies and the Order button, or the order. */
	private void showState() {
		// Example: RUNTIME with pickMode 0 shows the pager and the Order button; RUNTIME while
		// picking hides the button and shows layoutPick; any other state hides the pager, shows
		// orderInfo and closes the company popup.
		boolean runtime = XConfiguration.PROGRAM_STATE == ProgramState.RUNTIME;
		pager.setVisibility(runtime ? View.VISIBLE : View.GONE);
		btnOrder.setVisibility(runtime && pickMode == 0 ? View.VISIBLE : View.GONE);
		layoutPick.setVisibility(pickMode != 0 ? View.VISIBLE : View.GONE);
		orderInfo.setVisibility(runtime ? View.GONE : View.VISIBLE);
		if (runtime) {
			txtStatus.setText("");
		} else {
			companyPopup.close();
		}
	}

	private void showPickupAddress(Addr address) {
		// Written even when address is null, so an unknown pickup also clears the order's start
		// address.
		CurrentOrder.addressFrom = address;
		txtAddress.setText(address != null ? address.toOrderDetailsString() : getString(R.string.txt_address_unknown));
		// A manual pin on the map is enough to order without a resolved address.
		btnOrder.setEnabled(address != null || CurrentOrder.manualLocation != null);
	}

	private void showCars(Trck[] tracks) {
		if (allCarsOverlay != null) {
			allCarsOverlay.updateAllCars(tracks);
		}
		for (Trck t : tracks) {
			companyAdapter.updateTimeInfo(t.ID, t.getMinTime(), getString(R.string.txt_est_time));
			if (CompanyManager.getById(t.ID) == CompanyManager.getDefaultCompany()) {
				// Minutes become seconds in long arithmetic and are capped at Integer.MAX_VALUE
				// before the cast; for example 7 minutes gives 420. Only the default company's
				// track sets the marker's time.
				userWaitingTime = (int) Math.min(Integer.MAX_VALUE, 60L * t.getMinTime().getMinTime());
			}
		}
		showUser();
	}

	/**
	 * Also called from code with a null view, after a point is picked or a ride share is
	 * requested.
	 */
	public void click_btnOrder(View v) {
		// a cancelled or ended order clears CurrentOrder; the pickup is still the one shown
		if (CurrentOrder.addressFrom == null) {
			CurrentOrder.addressFrom = XConfiguration.currentAddress;
			CurrentOrder.manualLocation = CurrentLocation.getManualLocation();
		}
		startActivityForResult(new Intent(this, OrderConfirmationActivity.class), REQ_ORDER);
	}

	public void click_btnMenu(View v) {
		startActivityForResult(new Intent(this, MainMenuRegisteredActivity.class), REQ_MENU);
	}

	/** Picks the point under the pin: its nearest address comes back as MSG_NEAREST_ADDRESS. */
	public void click_btnPickConfirm(View v) {
		if (map == null) return;
		// The camera target is the map centre, which is where the pin sits.
		pickedPoint = map.getCameraPosition().target;
		// A picked pickup becomes the manual location at once; a destination point is stored only
		// when its address comes back.
		if (pickMode == OrderConfirmationActivity.RESULT_SELECT_LOC) {
			CurrentLocation.setManualLocation(pickedPoint);
		}
		// The lookup always goes through the default company's id, whatever company the order will
		// use.
		RestCommandMaker.getNearestAddress(CompanyManager.getDefaultCompany().getId(),
				new PositionTrck(pickedPoint.latitude, pickedPoint.longitude));
	}

	private void startPicking(int mode, LatLng center) {
		pickMode = mode;
		if (map != null && center != null) {
			// With no center supplied, picking starts from the current camera position.
			map.moveCamera(CameraUpdateFactory.newLatLng(center));
		}
		showState();
	}

	private void onNearestAddress(Addr address) {
		// A reply that comes while pickMode is 0 is treated as a pickup address.
		if (pickMode == OrderConfirmationActivity.RESULT_SELECT_DEST) {
			CurrentOrder.addressTo = address;
			CurrentOrder.manualDestination = pickedPoint;
		} else {
			CurrentOrder.manualLocation = pickedPoint;
			// The assignment also updates XConfiguration.currentAddress, which click_btnOrder
			// falls back to.
			showPickupAddress(XConfiguration.currentAddress = address);
		}
		if (pickMode != 0) {
			pickMode = 0;
			showState();
			// Picking ends by reopening OrderConfirmationActivity with the updated CurrentOrder,
			// so the user goes back to confirming the order.
			click_btnOrder(null);
		}
	}

	private void onOrderCreated() {
		// Cars of all companies and their time labels are cleared while an order runs, and the car
		// marker is rebuilt on the next tracking reply.
		XConfiguration.PROGRAM_STATE = ProgramState.ORDER_CREATED;
		if (allCarsOverlay != null) allCarsOverlay.clearAll();
		companyAdapter.clearTimeInfo();
		carOverlay = null;
		showState();
		Intent intent = new Intent(this, ProgressDialogActivity.class);
		intent.putExtra(ProgressDialogActivity.EXTRA_MSG, getString(R.string.msg_waiting_for_car));
		// The progress dialog stays open until finishActivity(REQ_PROGRESS) in onOrderTracking or
		// backToRuntime.
		startActivityForResult(intent, REQ_PROGRESS);
	}

	private void onOrderTracking() {
		// RestCommandParser has already stored the reply in CurrentOrder.orderData; the message
		// itself carries no object.
		TrackingOrderData order = CurrentOrder.orderData;
		if (order == null || order.Canceled) {
			// in RUNTIME only the search for a running order asks, and finding none changes nothing
			if (XConfiguration.PROGRAM_STATE != ProgramState.RUNTIME) backToRuntime();
			return;
		}
		if (XConfiguration.PROGRAM_STATE == ProgramState.RUNTIME) {
			// a running order that this screen did not create: a joined ride, or one from before
			onOrderCreated();
		}
		// Status 3 to 5 maps to CAR_ASSIGNED, 6 to CLIENT_IN and below 3 to ORDER_CREATED; for
		// example status 4 moves to CAR_ASSIGNED and closes the progress dialog. Status 7 or
		// higher leaves the state unchanged.
		if (order.StatusId >= 3 && order.StatusId <= 5) {
			XConfiguration.PROGRAM_STATE = ProgramState.CAR_ASSIGNED;
		} else if (order.StatusId == 6) {
			XConfiguration.PROGRAM_STATE = ProgramState.CLIENT_IN;
		} else if (order.StatusId < 3) {
			XConfiguration.PROGRAM_STATE = ProgramState.ORDER_CREATED;
		}
		if (XConfiguration.PROGRAM_STATE != ProgramState.ORDER_CREATED) {
			finishActivity(REQ_PROGRESS);
		}
		showState();
		txtStatus.setText(CurrentOrder.getOrderStateMessage(this));
		orderInfo.refresh();
		if (map != null && CurrentOrder.carData != null && CurrentOrder.carData.Position != null) {
			// The car marker is created on the first reply with a car position and moved on later
			// ones.
			if (carOverlay == null) {
				carOverlay = new CarTrackingOverlay(map, BitmapFactory.decodeResource(getResources(), R.drawable.ic_car));
			}
			carOverlay.updateLocation(CurrentOrder.carData.Position.Lat, CurrentOrder.carData.Position.Lon);
		}
	}

	private void onNeedPayment(NeedPayment payment) {
		// The same HistoryOrderId arriving again is ignored, so only one receipt opens per order.
		if (payment.HistoryOrderId == receiptOrderId) return;
		receiptOrderId = payment.HistoryOrderId;
		Intent intent = new Intent(this, ReceiptActivity.class);
		intent.putExtra(ReceiptActivity.EXTRA_RECEIPT, payment);
		startActivityForResult(intent, REQ_RECEIPT);
	}

	private void onEndOfTrip(EndOfTrip trip) {
		// A trip whose id matches the one stored in Prefs shows no receipt, but the screen still
		// returns to RUNTIME.
		if (trip.HistoryOrderId != Prefs.getLastEndOfTripId(this)) {
			Intent intent = new Intent(this, EndOfTripReceiptActivity.class);
			intent.putExtra(EndOfTripReceiptActivity.EXTRA_RECEIPT, trip);
			startActivityForResult(intent, REQ_END_OF_TRIP);
		}
		backToRuntime();
	}

	private void backToRuntime() {
		XConfiguration.PROGRAM_STATE = ProgramState.RUNTIME;
		// Clears the order before showState, so the next Order press takes its pickup again from
		// XConfiguration.currentAddress.
		CurrentOrder.clear();
		finishActivity(REQ_PROGRESS);
		// The car marker is disabled before the reference is dropped; onOrderCreated only drops
		// the reference.
		if (carOverlay != null) carOverlay.disable();
		carOverlay = null;
		showState();
	}

	/**
	 * Stops polling, leaves the state NONE and opens the entrance screen with the text for error
	 * 665; finish keeps Back from returning to this screen.
	 */
	private void onUnauthorized() {
		TrackingTimer.stopTimer();
		XConfiguration.PROGRAM_STATE = ProgramState.NONE;
		Intent intent = new Intent(this, EntranceActivity.class);
		intent.putExtra(EntranceActivity.ARG_ERRMSG, getString(R.string.ec_common_665));
		startActivity(intent);
		finish();
	}

	private void showConnection(boolean established) {
		// Repeated reports of the same connection state show no toast.
		if (established == connected) return;
		connected = established;
		Toast.makeText(this, established ? R.string.msg_connection_established : R.string.msg_no_connection,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_ORDER && (resultCode == OrderConfirmationActivity.RESULT_SELECT_DEST
				|| resultCode == OrderConfirmationActivity.RESULT_SELECT_LOC)) {
			// Picking starts centred on the coordinates that the confirmation screen returned in
			// its extra.
			startPicking(resultCode, (LatLng) data.getParcelableExtra(OrderConfirmationActivity.EXTRA_COORDS_TO_CENTER));
		} else if (requestCode == REQ_MENU && resultCode == MainMenuRegisteredActivity.RESULT_SIGNED_OUT) {
			TrackingTimer.stopTimer();
			XConfiguration.PROGRAM_STATE = ProgramState.NONE;
			CurrentOrder.clear();
			startActivity(new Intent(this, AuthorizationActivity.class));
			finish();
		} else if (requestCode == REQ_MENU && resultCode == RideSharingOrdersActivity.RESULT_CREATE) {
			// Marks the next order as a ride share before the same Order flow opens the
			// confirmation.
			CurrentOrder.isRso = true;
			click_btnOrder(null);
		} else if (requestCode == REQ_MENU) {
			// the menu closes without a result after a ride is joined
			findRunningOrder();
		} else if (requestCode == REQ_CANCEL_ORDER && resultCode == DialogYesNoActivity.MSG_YES) {
			// The order is read on the UI thread before the worker starts; a shared order is left
			// by its SharedOrderId, any other order is cancelled.
			final TrackingOrderData order = CurrentOrder.orderData;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (order != null && order.IsSharedOrder) {
						LeaveRsoRequest request = new LeaveRsoRequest();
						request.OrderSharedId = order.SharedOrderId;
						RestCommandMaker.leaveRso(request);
					} else {
						RestCommandMaker.cancelOrder();
					}
				}
			}).start();
		}
	}
}
