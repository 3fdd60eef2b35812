/*
 * Turns parsed REST responses into shared static state and Android Handler messages. Three handler
 * slots receive the results: cmdHandler gets app-wide events such as auth, tracking, order
 * lifecycle and connectivity; localHandler gets screen-level results such as price, cards, history
 * and rating; autocompleteHandler gets address search. Each process or parse method logs, writes
 * what it needs into static holders such as XConfiguration, CTProfile, CompanyManager and
 * CurrentOrder, then posts one of the MSG codes, usually with the response or part of it as the
 * message object. parseProfile's follow-up requests read the company list, so they see the
 * companies loaded by the latest processEntranceToSystem.
 */
package com.dranodor.core.netrest;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.commands.AddressSearchResponse;
import com.dranodor.core.netrest.commands.BankLpbCardRegisterResponse;
import com.dranodor.core.netrest.commands.CancelOrderResponse;
import com.dranodor.core.netrest.commands.ClientCardValidationResponse;
import com.dranodor.core.netrest.commands.CreateOrderResponse;
import com.dranodor.core.netrest.commands.EntranceToSystemResponse;
import com.dranodor.core.netrest.commands.GetBankLpbCardsResponse;
import com.dranodor.core.netrest.commands.GetClientCardsResponse;
import com.dranodor.core.netrest.commands.GetHistoryOrderDetailsResponse;
import com.dranodor.core.netrest.commands.GetNearestAddressResponse;
import com.dranodor.core.netrest.commands.GetOrderHistoryResponse;
import com.dranodor.core.netrest.commands.GetProfileResponse;
import com.dranodor.core.netrest.commands.GetRidePriceResponse;
import com.dranodor.core.netrest.commands.OrderTrackingResponse;
import com.dranodor.core.netrest.commands.SetOrderRatingResponse;
import com.dranodor.core.netrest.commands.SetProfileResponse;
import com.dranodor.core.netrest.commands.TrackingResponse;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderResponse;
import com.dranodor.core.netrest.commands.rso.GetRsoListResponse;
import com.dranodor.core.netrest.structures.ProfileV2;
import com.dranodor.core.network.commands.GetGuiResourceRestResponse;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.Cmps;
import com.dranodor.core.network.structures.Position;
import com.dranodor.core.network.structures.Trck;
import com.dranodor.core.payment.AlfaBankConfig;
import com.dranodor.core.payment.LpbConfig;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.AvailableCars;
import com.dranodor.core.utils.AvailableCompanies;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.ProgramState;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class RestCommandParser {

	private static final String TAG = RestCommandParser.class.getSimpleName();

	/**
	 * Message codes for Message.what, widened to int when sent. Every code in this class is
	 * distinct, so one Handler can tell them apart whichever slot it is registered in.
	 */
	public static final byte MSG_UPDATE_ADDRESS = 4;
	public static final byte MSG_AUTH_SUCCESS = 25;
	public static final byte MSG_NEAREST_ADDRESS = 71;
	public static final byte MSG_UPDATE_ALL_CARS_COMPANIES = 42;
	public static final byte MSG_REFRESH_MAP = 43;
	public static final short MSG_ORDER_CREATED = 1000;
	public static final byte MSG_REQUEST_TRACK = 60;
	public static final short MSG_CALC_PRICE = 107;
	public static final short MSG_ORDER_HISTORY = 104;
	public static final short MSG_FULL_ORDER = 105;
	public static final short MSG_ORDER_TRACKING = 1001;
	public static final short MSG_ORDER_CANCEL = 1003;
	public static final short MSG_AUTOCOMPLETE_RESULT = 125;
	public static final short MSG_SET_RATING = 126;
	public static final short MSG_BANK_CARD_REGISTRATION = 127;
	public static final short MSG_BANK_CARDS_LIST = 128;
	public static final short MSG_CLIENT_CARDS_LIST = 129;
	public static final short MSG_VALIDATE_CARD = 130;
	
	public static final byte MSG_NEED_PAYMENT_EVENT = 72;
	public static final byte MSG_END_OF_TRIP_EVENT = 73;
	public static final short MSG_RSO_LIST = 150;
	public static final short MSG_RSO_CREATED = 1006;
	public static final byte MSG_RSO_AVAILABLE = 74;
	
	public static final short MSG_UNAUTHORIZED = 1666;
	public static final short MSG_NO_CONNECTION = 1667;
	public static final short MSG_CONNECTION_ESTABLISHED = 1668;

	/**
	 * Receiver for app-wide events, set by setHandler; it stays until replaced, and passing null
	 * silences those events.
	 */
	protected static Handler cmdHandler = null;
	/**
	 * Receiver for the current screen's results; it is null while no screen has registered, and
	 * results are then dropped after state is stored.
	 */
	private static Handler localHandler = null;
	private static Handler autocompleteHandler = null;

	public static void setHandler(Handler msgHandler) {
		cmdHandler = msgHandler;
	}

	public static void setLocalHandler(Handler callback) {
		localHandler = callback;
	}
	
	public static void removeLocalHandler() {
		localHandler = null;
	}

	/**
	 * Removes callback only while it is the one set, so a screen that goes away after the next one
	 * registered leaves that one in place.
	 */
	public static void removeLocalHandler(Handler callback) {
		if (localHandler == callback) {
			localHandler = null;
		}
	}
	
	public static void setAutocompleteHandler(Handler callback) {
		autocompleteHandler = callback;
	}
	
	public static void removeAutocompleteHandler() {
		autocompleteHandler = null;
	}

	/** Removes callback only while it is the one set, as removeLocalHandler(Handler) does. */
	public static void removeAutocompleteHandler(Handler callback) {
		if (autocompleteHandler == callback) {
			autocompleteHandler = null;
		}
	}

	/**
	 * Copies the session settings into XConfiguration, then rebuilds the company list, and only
	 * then posts MSG_AUTH_SUCCESS so the receiver reads the new config. The success message is
	 * sent even when the response has no company array.
	 */
	public static void processEntranceToSystem(EntranceToSystemResponse response) {
		Log.d(TAG, "processEntranceToSystem");
		
		// The cast drops any part of RSO_DELAY that does not fit in an int.
		XConfiguration.RSO_DELAY = (int) response.RSO_DELAY;
		XConfiguration.RSO_MAX_SEAT_COUNT = response.RSO_MAX_SEAT_COUNT;
		// SHOW_ONE is the inverse of ShowAllCars: a server value of false makes it true.
		XConfiguration.SHOW_ONE = !response.ShowAllCars;

		// key
		Log.d(TAG, "key = " + response.Key);
		XConfiguration.key = response.Key;

		// company stuff
		parseCompanyStuff(response.Companies, response.MCC, response.CVER, response.DefaultCompanyId);

		Handler handler = cmdHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_AUTH_SUCCESS).sendToTarget();
		}
	}

	/**
	 * Replaces CompanyManager's contents with one Company per entry, keeping server order in
	 * orderInList, so entry 0 gets 0 and entry 2 gets 2. It returns false only for a null array,
	 * and then the previous companies, region and version stay as they were. An empty array clears
	 * everything and leaves no companies.
	 */
	private static boolean parseCompanyStuff(Cmps[] ccmps, String mcc, String cver, long deflt) {
		Log.i(TAG, "parse company stuff");
		
		if(ccmps == null) {
			return false;
		}
		
		CompanyManager.clear();

		CompanyManager.region = mcc;
		CompanyManager.ver = cver;

		int id = -1;
		String name = null;
		Company newCompany = null;
		for (int i = 0; i < ccmps.length; i++) {
			Cmps current = ccmps[i];

			id = current.ID;
			name = current.NAME;

			newCompany = new Company(id, name);
			newCompany.moto = current.SLOGAN;
			newCompany.VER = current.VER;
			newCompany.telephones = current.TELEPHONES;
			newCompany.tariffs = current.TARIFF;
			newCompany.isAvailable = current.AVAILABLE;
			newCompany.hasWiFi = current.IS_WIFI;
			newCompany.hasPayTerminal = current.IS_PAYT;
			newCompany.hasClientCards = current.IS_CARD;
			newCompany.driverPhone = current.DRIVER_PHONE;
			newCompany.orderInList = i;
			newCompany.hasRso = current.HAS_RSO;
			newCompany.allowedPayments = current.ALLOWED_PAYMENTS;

			// Every company starts selected, so getSelectedCompaniesIds returns all of them until
			// the user changes it.
			newCompany.setSelected(true);

			// The company is added to the manager before its resources are loaded and refreshed.
			CompanyManager.addCompany(newCompany);
			newCompany.loadResources();
			newCompany.refreshResources();

			Log.d(TAG, String.format(Locale.getDefault(), "new: id=%d; name=%s", newCompany.getId(), newCompany.getName()));
		}

		// The default id arrives as a long and is narrowed to int here.
		CompanyManager.setDefault((int) deflt);

		return true;
	}
	
	public static void processGetProfile(GetProfileResponse response) {
		Log.d(TAG, "GetProfileResponse cmd detected");		
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		if (response.isSuccess()) {
			parseProfile(response.ProfileV2);
		}
	}
	
	public static void processChangeProfile(SetProfileResponse response) {
		Log.d(TAG, "SetProfileResponse cmd detected");		
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		if (response.isSuccess()) {
			parseProfile(response.ProfileV2);
		}
	}
	
	/**
	 * Copies the profile into CTProfile, then asks for card lists; their replies come back through
	 * processBankLpbCards and processClientCards.
	 */
	private static void parseProfile(ProfileV2 profileData) {		
		CTProfile.Phone = profileData.Phone;
		CTProfile.Name = profileData.Name;
		CTProfile.Surname = profileData.Surname;
		CTProfile.Email = profileData.Email;
		CTProfile.FacebookToken = profileData.FacebookToken;
		CTProfile.Language = profileData.Language;
		
		CTProfile.Avatar = profileData.Avatar;
		// The avatar is decoded only when it is present. An empty avatar leaves currentPhoto as it
		// was, and BitmapFactory returns null for bytes it cannot decode.
		if(!TextUtils.isEmpty(profileData.Avatar)) {
			byte[] imageData = Base64.decode(profileData.Avatar, Base64.DEFAULT);
			CTProfile.currentPhoto = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}
		
		CTProfile.BankPaymentType = profileData.BankPaymentType;

		// Both payment configs arrive as JSON strings nested in the profile and are parsed into
		// their config classes.
		Gson gson = new Gson();
		CTProfile.BankPaymentConfig = gson.fromJson(profileData.BankPaymentConfig, LpbConfig.class);
		CTProfile.AlfaBankConfig = gson.fromJson(profileData.AlfaBankConfig, AlfaBankConfig.class);
		
		// Resets ErrorCode to 0 once a profile has been stored.
		CTProfile.ErrorCode = 0;

		// LPB cards are requested only when some company supports LPB payment; client cards are
		// requested for the selected companies every time.
		if(CompanyManager.hasLpbPaymentSupport()) {
			RestCommandMaker.requestBankLpbCards();
		}

		RestCommandMaker.requestClientCards(CompanyManager.getSelectedCompaniesIds(), profileData.Language);
	}

	public static void parseGuiElements(GetGuiResourceRestResponse cmd) {
		Log.d(TAG, "GetGuiResourceRestResponse cmd detected");

		// BrandId is narrowed to int; resources for a brand that is not in the company list are
		// ignored.
		Company company = CompanyManager.getById((int) cmd.BrandId);
		if (company != null) {
			company.updateResources(cmd.Resources);
		}
	}

	/**
	 * Tracking is handled in a fixed order: the address update, then RSO availability, then the
	 * car list when there is at least one track. After that it updates the per-company car counts
	 * and the not-connected companies, and MSG_REFRESH_MAP goes last so the map redraws after
	 * every store is updated.
	 */
	public static void processTRACK(TrackingResponse response) {
		Log.d(TAG, "TRACK cmd detected");

		// tracking is only handled in program state 3
		if (XConfiguration.PROGRAM_STATE != ProgramState.RUNTIME) {
			Log.w(TAG, "Cannot process tracking: Invalid program state");
			return;
		}
		// A failed response changes no state and posts nothing.
		if (!response.isSuccess()) {
			Log.e(TAG, "server error = " + response.ErrorCode);
			return;
		}

		if (response.ADDR != null) {
			// Only the first address is kept; it is both stored and sent as the message object.
			Addr address = XConfiguration.currentAddress = response.ADDR[0];
			// The field is read into a local once, so the null check and the send use the same
			// handler even if another thread clears the field in between; the other methods follow
			// the same pattern.
			Handler handler = cmdHandler;
			if(handler != null) {
				handler.obtainMessage(MSG_UPDATE_ADDRESS, address).sendToTarget();
			}
		} else {
			// With no address, the stored address is cleared and the receiver gets a null object
			// to clear its display.
			XConfiguration.currentAddress = null;
			Handler handler = cmdHandler;
			if(handler != null) {
				handler.obtainMessage(MSG_UPDATE_ADDRESS, null).sendToTarget();
			}
		}

		Handler rsoHandler = cmdHandler;
		if(rsoHandler != null) {
			// HAS_RSO is boxed as the message object.
			rsoHandler.obtainMessage(MSG_RSO_AVAILABLE, response.HAS_RSO).sendToTarget();
		}

		Handler carsHandler = cmdHandler;
		if(carsHandler != null && response.TRCK.length > 0) {
			carsHandler.obtainMessage(MSG_UPDATE_ALL_CARS_COMPANIES, response.TRCK).sendToTarget();
		}

		for (int i = 0; i < response.TRCK.length; i++) {
			Trck track = response.TRCK[i];
			int companyId = track.ID;
			Position[] positions = track.POS;

			// coordinates of the first three positions, for logging
			int[] coords = {0, 0, 0, 0, 0, 0};
			int logged = Math.min(positions.length, coords.length / 2);
			for (int j = 0; j < logged; j++) {
				int lat = positions[j].LAT;
				int lon = positions[j].LON;
				int index = j * 2;
				coords[index] = lat;
				coords[index + 1] = lon;
			}

			Log.d(TAG, String.format(Locale.getDefault(), "Iteration %d: %d,%d,%d,%d,%d,%d,%d", i, companyId,
					coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]));

			// Each company's car count is the number of positions in its track.
			AvailableCars.update(companyId, positions.length);
		}

		AvailableCompanies.update(response.NotConnectedCompanies);

		Handler refreshHandler = cmdHandler;
		if(refreshHandler != null) {
			refreshHandler.obtainMessage(MSG_REFRESH_MAP).sendToTarget();
		}
	}
	
	public static void processNearestAddressResponse(GetNearestAddressResponse cmd) {
		Log.d(TAG, "Nearest address cmd detected");

		// The nearest address is forwarded without being stored.
		Handler handler = cmdHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_NEAREST_ADDRESS, cmd.ADDR).sendToTarget();
		}
	}

	public static void processAddressSearch(AddressSearchResponse cmd) {
		Log.d(TAG, "Address search response detected");

		// Search results go only to the autocomplete receiver, so they do not reach screens
		// listening on localHandler.
		Handler callback = autocompleteHandler;
		if(callback != null) {
			callback.obtainMessage(MSG_AUTOCOMPLETE_RESULT, cmd).sendToTarget();
		}
	}

	public static void processRidePrice(GetRidePriceResponse cmd) {
		Log.d(TAG, "GetRidePriceResponse cmd detected");
		Log.d(TAG, "EC = " + cmd.ErrorCode);

		// The price reply is posted whether or not it succeeded; the receiver checks ErrorCode.
		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_CALC_PRICE, cmd).sendToTarget();
		}
	}
	
	public static void processClientCards(GetClientCardsResponse response) {
		Log.d(TAG, "GetClientCardsResponse cmd detected");		
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		// A null card map becomes an empty Hashtable, so readers of CTProfile.ClientCards can
		// iterate it without a null check. The message is sent in either case.
		if(response.Cards != null) {
			CTProfile.ClientCards = response.Cards;
		} else {
			CTProfile.ClientCards = new Hashtable<>();
		}
		
		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_CLIENT_CARDS_LIST, response).sendToTarget();
		}
	}
	
	public static void processBankLpbCards(GetBankLpbCardsResponse response) {
		Log.d(TAG, "GetBankLpbCardsResponse cmd detected");
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		// Same as client cards: a null list is stored as an empty ArrayList.
		if(response.Cards != null) {
			CTProfile.LpbCards = response.Cards;
		} else {
			CTProfile.LpbCards = new ArrayList<>();
		}
		
		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_BANK_CARDS_LIST, response).sendToTarget();
		}
	}
	
	public static void processBankLpbCardRegistration(BankLpbCardRegisterResponse response) {
		Log.d(TAG, "BankLpbCardRegisterResponse cmd detected");
		Log.d(TAG, "EC = " + response.ErrorCode);
				
		// Registration replies are only forwarded; the card list is not refreshed here.
		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_BANK_CARD_REGISTRATION, response).sendToTarget();
		}
	}
	
	public static void parseClientCardValidation(ClientCardValidationResponse response) {
		Log.d(TAG, "ClientCardValidationResponse cmd detected");		
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_VALIDATE_CARD, response).sendToTarget();
		}
	}
	
	public static void processOrderHistory(GetOrderHistoryResponse response) {
		Log.d(TAG, "GetOrderHistoryResponse cmd detected");
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		// On failure the existing list is cleared in place rather than replaced, so any code
		// holding the same list object sees it empty. A new list is created only when none exists.
		// The message is posted in either case.
		if (response.isSuccess()) {
			CTProfile.Orders = response.Orders;
		} else {
			if(CTProfile.Orders != null) {
				CTProfile.Orders.clear();
			} else {
				CTProfile.Orders = new ArrayList<>();
			}
		}
		
		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_ORDER_HISTORY, response).sendToTarget();
		}
	}
	
	public static void parseHistoryOrderDetails(GetHistoryOrderDetailsResponse response) {
		Log.d(TAG, "GetHistoryOrderDetailsResponse cmd detected");		
		Log.d(TAG, "EC = " + response.ErrorCode);

		// Detail and rating replies are forwarded unchanged with their error code, for the screen
		// to check.
		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_FULL_ORDER, response).sendToTarget();
		}
	}
	
	public static void parseOrderRating(SetOrderRatingResponse response) {
		Log.d(TAG, "SetOrderRatingResponse cmd detected");		
		Log.d(TAG, "EC = " + response.ErrorCode);

		Handler handler = localHandler;
		if(handler != null) {
			handler.obtainMessage(MSG_SET_RATING, response).sendToTarget();
		}
	}
	
	public static void parseCreateOrder(CreateOrderResponse response) {
		Log.d(TAG, "CreateOrderResponse cmd detected");
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		// Only a successful order clears CurrentOrder and posts MSG_ORDER_CREATED; a failed
		// response posts no message from this method.
		if(response.isSuccess()) {
			CurrentOrder.clear();
			
			Handler handler = cmdHandler;
			if(handler != null) {
				handler.obtainMessage(MSG_ORDER_CREATED).sendToTarget();
			}
		}
	}
	
	public static void parseCreateRso(CreateSharedOrderResponse response) {
		Log.d(TAG, "CreateSharedOrderResponse cmd detected");		
		Log.d(TAG, "EC = " + response.ErrorCode);
		
		// Same as parseCreateOrder, but for a shared order, and it posts MSG_RSO_CREATED.
		if(response.isSuccess()) {
			CurrentOrder.clear();
			
			Handler handler = cmdHandler;
			if(handler != null) {
				handler.obtainMessage(MSG_RSO_CREATED).sendToTarget();
			}
		}
	}
	
	public static void parseOrderTracking(OrderTrackingResponse response) {
		Log.d(TAG, "OrderTrackingResponse cmd detected");
		Log.d(TAG, "EC = " + response.ErrorCode);

		// Order and car data are stored before MSG_ORDER_TRACKING is posted, so the receiver reads
		// the new values from CurrentOrder rather than from the message.
		if (response.isSuccess()) {
			CurrentOrder.orderData = response.OrderData;
			CurrentOrder.carData = response.Car;			
			
			Handler handler = cmdHandler;
			if(handler != null) {
				handler.obtainMessage(MSG_ORDER_TRACKING).sendToTarget();
			}
			
			// The payment and end-of-trip events are posted after the tracking message. When both
			// are present, the payment event comes first.
			if (response.NeedPayment != null) {
				Log.d(TAG, "NeedPaymentEvent cmd detected");
				Handler paymentHandler = cmdHandler;
				if(paymentHandler != null) {
					paymentHandler.obtainMessage(MSG_NEED_PAYMENT_EVENT, response.NeedPayment).sendToTarget();
				}
			}
			if (response.EndOfTrip != null) {
				Log.d(TAG, "EndOfTripEvent cmd detected");
				Handler tripHandler = cmdHandler;
				if(tripHandler != null) {
					tripHandler.obtainMessage(MSG_END_OF_TRIP_EVENT, response.EndOfTrip).sendToTarget();
				}
			}
		}
	}
		
	/**
	 * Connectivity and auth events carry no object and depend on no response data.
	 */
	public static void processUnauthorized() {
		Log.w(TAG, "UNAUTHORIZED detected!");
		
		Handler handler = cmdHandler;
		if(handler != null) {		
			handler.obtainMessage(MSG_UNAUTHORIZED).sendToTarget();
		}
	}
	
	public static void processNoConnection() {
		Log.w(TAG, "NO CONNECTION detected!");
		
		Handler handler = cmdHandler;
		if(handler != null) {		
			handler.obtainMessage(MSG_NO_CONNECTION).sendToTarget();
		}
	}
	
	public static void processConnectionEstablished() {
		Log.i(TAG, "CONNECTION ESTABLISHED detected!");
		
		Handler handler = cmdHandler;
		if(handler != null) {		
			handler.obtainMessage(MSG_CONNECTION_ESTABLISHED).sendToTarget();
		}
	}
	
	public static void parseCancelOrder(CancelOrderResponse cmd) {
		Log.d(TAG, "CancelOrderResponse cmd detected");
		Log.d(TAG, "EC = " + cmd.ErrorCode);

		// A failed cancel posts nothing.
		if(cmd.isSuccess()) {
			Handler handler = cmdHandler;
			if(handler != null) {
				handler.obtainMessage(MSG_ORDER_CANCEL).sendToTarget();
			}
		}
	}

	public static void processRsoList(GetRsoListResponse response) {
		Log.d(TAG, "GetRsoListResponse cmd detected");
		Log.d(TAG, "EC = " + response.ErrorCode);

		// The message carries no object, and this method does not store the response's list.
		if(response.isSuccess()) {
			Handler handler = cmdHandler;
			if(handler != null) {
				handler.obtainMessage(MSG_RSO_LIST).sendToTarget();
			}
		}
	}

}
