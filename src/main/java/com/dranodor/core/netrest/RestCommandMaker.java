/*
 * Builds each REST request from its arguments and global configuration, then hands it to
 * SendRestCommandTask. Methods that return a response block until the task completes and yield
 * null on failure; void and boolean methods dispatch and return at once, with no response here.
 * Most requests carry XConfiguration.key, but the sign-in, registration, confirmation,
 * password-strength, recovery and GUI-resource requests do not. The tracking, adjustment,
 * order-tracking and cancel methods first check XConfiguration.PROGRAM_STATE and return false
 * without sending when the state does not fit.
 */
package com.dranodor.core.netrest;

import android.location.Location;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.lpb.structures.CardType;
import com.dranodor.core.navigation.CurrentLocation;
import com.dranodor.core.netrest.commands.AddressSearchRequest;
import com.dranodor.core.netrest.commands.BankLpbCardRegisterRequest;
import com.dranodor.core.netrest.commands.CancelOrderRequest;
import com.dranodor.core.netrest.commands.ChangeEmailRequest;
import com.dranodor.core.netrest.commands.ChangeEmailResponse;
import com.dranodor.core.netrest.commands.ChangePasswordRequest;
import com.dranodor.core.netrest.commands.ChangePasswordResponse;
import com.dranodor.core.netrest.commands.ChangePhoneConfirmRequest;
import com.dranodor.core.netrest.commands.ChangePhoneConfirmResponse;
import com.dranodor.core.netrest.commands.ChangePhoneRequest;
import com.dranodor.core.netrest.commands.ChangePhoneResponse;
import com.dranodor.core.netrest.commands.CheckPasswordStrengthRequest;
import com.dranodor.core.netrest.commands.CheckPasswordStrengthResponse;
import com.dranodor.core.netrest.commands.ClientCardValidationRequest;
import com.dranodor.core.netrest.commands.Command;
import com.dranodor.core.netrest.commands.CreateOrderRequest;
import com.dranodor.core.netrest.commands.CreateOrderResponse;
import com.dranodor.core.netrest.commands.EntranceToSystemRequest;
import com.dranodor.core.netrest.commands.EntranceToSystemResponse;
import com.dranodor.core.netrest.commands.GetBankLpbCardsRequest;
import com.dranodor.core.netrest.commands.GetClientCardsRequest;
import com.dranodor.core.netrest.commands.GetHistoryOrderDetailsRequest;
import com.dranodor.core.netrest.commands.GetNearestAddressRequest;
import com.dranodor.core.netrest.commands.GetOrderHistoryRequest;
import com.dranodor.core.netrest.commands.GetProfileRequest;
import com.dranodor.core.netrest.commands.GetProfileResponse;
import com.dranodor.core.netrest.commands.GetRidePriceRequest;
import com.dranodor.core.netrest.commands.LocationAdjustmentRequest;
import com.dranodor.core.netrest.commands.NeedPaymentTypeRequest;
import com.dranodor.core.netrest.commands.NeedPaymentTypeResponse;
import com.dranodor.core.netrest.commands.OrderTrackingRequest;
import com.dranodor.core.netrest.commands.OrderTrackingResponse;
import com.dranodor.core.netrest.commands.PasswordRecoveryRequest;
import com.dranodor.core.netrest.commands.PasswordRecoveryResponse;
import com.dranodor.core.netrest.commands.RegistrationConfirmRequest;
import com.dranodor.core.netrest.commands.RegistrationConfirmResponse;
import com.dranodor.core.netrest.commands.RegistrationRequest;
import com.dranodor.core.netrest.commands.RegistrationResponse;
import com.dranodor.core.netrest.commands.SetOrderRatingRequest;
import com.dranodor.core.netrest.commands.SetProfileRequest;
import com.dranodor.core.netrest.commands.SetProfileResponse;
import com.dranodor.core.netrest.commands.SignOutRequest;
import com.dranodor.core.netrest.commands.SignOutResponse;
import com.dranodor.core.netrest.commands.TrackingRequest;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderRequest;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderResponse;
import com.dranodor.core.netrest.commands.rso.GetRsoListRequest;
import com.dranodor.core.netrest.commands.rso.GetRsoListResponse;
import com.dranodor.core.netrest.commands.rso.JoinRsoRequest;
import com.dranodor.core.netrest.commands.rso.JoinRsoResponse;
import com.dranodor.core.netrest.commands.rso.LeaveRsoRequest;
import com.dranodor.core.netrest.structures.PushNotification;
import com.dranodor.core.network.commands.GetGuiResourceRestRequest;
import com.dranodor.core.network.commands.GetGuiResourceRestResponse;
import com.dranodor.core.network.structures.Ids;
import com.dranodor.core.network.structures.PositionTrck;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.ProgramState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

public class RestCommandMaker {
	private static final String TAG = "RestCommandMaker";
	
	/**
	 * Starts cmd on a new SendRestCommandTask and blocks the calling thread in get() until it
	 * completes; interruption or a failure inside the task is logged and becomes null, so every
	 * caller must null-check the response.
	 */
	private static <T extends Command> T execute(Command cmd, T cmdResult) {
		SendRestCommandTask task = new SendRestCommandTask();
		task.execute(cmd);
		try {
			// Unchecked cast: only the Command bound is checked here, and the concrete response
			// type is checked where the caller assigns the result, so a mismatch throws
			// ClassCastException there.
			return (T)task.get();
		} catch (InterruptedException e) {
			Log.e(TAG, "InterruptedException", e);
			return null;
		} catch (ExecutionException e) {
			Log.e(TAG, "ExecutionException", e);
			return null;
		}
	}
	
	/**
	 * Fire-and-forget: starts the task and returns at once, without waiting for or receiving its
	 * result.
	 */
	private static void execute(Command cmd) {
		new SendRestCommandTask().execute(cmd);
	}
	 
	public static EntranceToSystemResponse enterToSystem(String login, String pass, Location loc, int mcc, PushNotification pmsg) {
		Log.d(TAG, "enterToSystem");
		
		EntranceToSystemRequest cmd = new EntranceToSystemRequest();
		
		cmd.Login = login;
		cmd.Password = pass;
		cmd.Mcc = mcc;
		// The brand comes from configuration, not from the caller.
		cmd.BrandId = XConfiguration.appCompId;
		cmd.PushNotification = pmsg;
		
		// Position is filled in only when a fix is known; otherwise the field keeps the request's
		// default.
		if (loc != null) cmd.Position = new PositionTrck(loc.getLatitude(), loc.getLongitude());
		
	    return execute(cmd, new EntranceToSystemResponse());
	}
	
	/**
	 * Registration sends login, password and phone with no key.
	 */
	public static RegistrationResponse register(String login, String pass, String phone) {
		Log.d(TAG, "register");
		RegistrationRequest cmd=new RegistrationRequest();
		
		cmd.Login = login;
		cmd.Password = pass;
		cmd.Telephone = phone;
		
	    return execute(cmd, new RegistrationResponse());
	}
	
	public static RegistrationConfirmResponse confirmRegistration(String login, String key) {
		Log.d(TAG, "confirmRegistration");
		RegistrationConfirmRequest cmd=new RegistrationConfirmRequest();
		
		cmd.Login = login;
		cmd.Key = key;
		
	    return execute(cmd, new RegistrationConfirmResponse());
	}
	
	public static CheckPasswordStrengthResponse checkPasswordStrength(String pass) {
		Log.d(TAG, "checkPasswordStrength");
		CheckPasswordStrengthRequest cmd=new CheckPasswordStrengthRequest();
		
		cmd.Password = pass;
		
	    return execute(cmd, new CheckPasswordStrengthResponse());
	}
	
	public static ChangePasswordResponse changePassword(String oldPass, String newPass) {
		Log.d(TAG, "changePassword");
		ChangePasswordRequest cmd=new ChangePasswordRequest();
		
		// Authenticated requests read the key from XConfiguration when the call is made, not from
		// the caller.
		cmd.Key = XConfiguration.key;
		cmd.OldPassword = oldPass;
		cmd.Password = newPass;
		
	    return execute(cmd, new ChangePasswordResponse());
	}
	
	public static PasswordRecoveryResponse passwordRecovery(String login, String email) {
		Log.d(TAG, "passwordRecovery");
		PasswordRecoveryRequest cmd=new PasswordRecoveryRequest();
		
		cmd.Login = login;
		cmd.Email = email;
		
	    return execute(cmd, new PasswordRecoveryResponse());
	}
	
	public static ChangeEmailResponse changeEmail(String email) {
		Log.d(TAG, "changeEmail");
		ChangeEmailRequest cmd=new ChangeEmailRequest();
		
		cmd.Key = XConfiguration.key;
		cmd.Email = email;
		
	    return execute(cmd, new ChangeEmailResponse());
	}
	
	public static ChangePhoneResponse changePhone(String phone) {
		Log.d(TAG, "changePhone");
		ChangePhoneRequest cmd=new ChangePhoneRequest();
		
		cmd.Key = XConfiguration.key;
		cmd.Telephone = phone;
		
	    return execute(cmd, new ChangePhoneResponse());
	}
	
	public static ChangePhoneConfirmResponse changePhoneConfirm(String smsKey) {
		Log.d(TAG, "changePhoneConfirm");
		ChangePhoneConfirmRequest cmd=new ChangePhoneConfirmRequest();
		
		cmd.Key = XConfiguration.key;
		cmd.SmsKey = smsKey;
		
	    return execute(cmd, new ChangePhoneConfirmResponse());
	}
	
	public static SignOutResponse signOut() {
		Log.d(TAG, "signOut");
		SignOutRequest cmd=new SignOutRequest();
		cmd.Key = XConfiguration.key;
		
	    return execute(cmd, new SignOutResponse());
	}
	
	public static GetProfileResponse requestProfile() {
		Log.d(TAG, "requestProfile");
		GetProfileRequest cmd=new GetProfileRequest();
		cmd.Key = XConfiguration.key;
		
	    return execute(cmd, new GetProfileResponse());
	}
	
	public static SetProfileResponse changeProfile(SetProfileRequest cmd) {
		Log.d(TAG, "changeProfile");
		// Overwrites any Key the caller set on the supplied request; the other fields are sent as
		// the caller built them.
		cmd.Key = XConfiguration.key;
		return execute(cmd, new SetProfileResponse());
	}
	
	public static GetGuiResourceRestResponse getGuiElements(int brandId, HashMap<String, String> hm) {
		Log.d(TAG, "getGuiElements()");
		GetGuiResourceRestRequest cmd = new GetGuiResourceRestRequest();
		cmd.Resources = hm;
		// brandId comes from the argument here, unlike enterToSystem, which reads
		// XConfiguration.appCompId.
		cmd.BrandId = brandId;
	    return execute(cmd, new GetGuiResourceRestResponse());
	}
	
	public static boolean tracking(double LAT, double LON) {
		Log.d(TAG, "tracking()");
		// Tracking goes out only in the RUNTIME state and with at least one company selected; each
		// refusal returns false without sending anything.
		if (XConfiguration.PROGRAM_STATE != ProgramState.RUNTIME) {
			Log.w(TAG, "Cannot send tracking: Invalid program state = "+XConfiguration.PROGRAM_STATE);
			return false;
		}
		if (CompanyManager.getSelectedCompaniesCount() == 0) {
			Log.w(TAG, "Cannot send tracking: "+"No company is selected!");
			return false;
		}
		
	    TrackingRequest cmd = new TrackingRequest();

	    // One position per request, wrapped in a one-element array.
	    cmd.POS = new PositionTrck[] { new PositionTrck(LAT, LON) };
	    
	    // With SHOW_ONE set, only the default company's id is sent, and a missing default company
	    // cancels the whole request.
	    if (XConfiguration.SHOW_ONE) {
	    	Company currentCompany = CompanyManager.getDefaultCompany();
	    	if (currentCompany != null) {
	    		cmd.IDS = new Ids[] {new Ids(currentCompany.getId())};
	    	} else {
	    		Log.w(TAG, "Cannot send tracking: No default company is picked!");
	    		return false;
	    	}
	    } else {
	    	int idx = 0;
	    	// The array is sized by the selected count and filled while iterating all companies,
	    	// so the iterator must yield exactly that many selected ones: more would throw
	    	// ArrayIndexOutOfBoundsException, fewer would leave null slots at the end. For
	    	// example, three companies with two selected give a two-element array.
	    	Ids[] keys = new Ids[CompanyManager.getSelectedCompaniesCount()];
	    	Iterator<Integer> i = CompanyManager.getIterator();
	    	while (i.hasNext()) {
	    		// getById must return non-null for every id the iterator yields, because
	    		// isSelected is called on the result directly.
	    		Company currentCompany = CompanyManager.getById(i.next());
	    		if (currentCompany.isSelected()) {
	    			keys[idx++] = new Ids(currentCompany.getId()) ;
	    		}
	    	}
	 	    cmd.IDS = keys;
	    }
		
	    cmd.Key = XConfiguration.key;
	    // Posts MSG_REQUEST_TRACK to the parser's handler before the request is dispatched;
	    // skipped when no handler is registered.
	    if (RestCommandParser.cmdHandler != null) {
	    	RestCommandParser.cmdHandler.obtainMessage(RestCommandParser.MSG_REQUEST_TRACK).sendToTarget();
	    }
	    execute(cmd);
	    // true only means the request was dispatched, not that the server accepted it.
	    return true;
	}
	
	public static void getNearestAddress(int company, PositionTrck pos) {
		Log.d(TAG, "getNearestAddress()");
		GetNearestAddressRequest cmd=new GetNearestAddressRequest();
		
		cmd.Key = XConfiguration.key;
		cmd.CompanyId = company;
		cmd.Pos = pos;
		
	    execute(cmd);
	}
	
	public static void addressSearch(String requestString, int maxCount) {
		Log.d(TAG, "addressSearch()");
		AddressSearchRequest cmd=new AddressSearchRequest();
		
		cmd.Key = XConfiguration.key;
		cmd.SEARCH_STRING = requestString;
		cmd.MAX_COUNT = maxCount;
		
		// The search carries the device fix when one exists; otherwise Lat and Lon keep their
		// defaults.
		Location loc = CurrentLocation.getCurrentLocation();
		if (loc != null) {
			cmd.Lat = loc.getLatitude();
			cmd.Lon = loc.getLongitude();
		}
		
	    execute(cmd);
	}
	
	/**
	 * The caller builds the price request; only Key is set here, replacing any value it had.
	 */
	public static void calculateRidePrice(GetRidePriceRequest cmd) {
		Log.d(TAG, "calculateRidePrice()");
		cmd.Key = XConfiguration.key;
	    execute(cmd);
	}
	
	public static boolean cancelOrder() {
		Log.d(TAG, "cancelOrder()");
		// Cancelling is allowed only while an order is in progress, that is in ORDER_CREATED,
		// CAR_ASSIGNED or CLIENT_IN; any other state returns false without sending.
		if (XConfiguration.PROGRAM_STATE != ProgramState.ORDER_CREATED
				&& XConfiguration.PROGRAM_STATE != ProgramState.CAR_ASSIGNED
				&& XConfiguration.PROGRAM_STATE != ProgramState.CLIENT_IN) {
			Log.w(TAG, "Cannot send cancel order request: Invalid program state");
			return false;
		}
		CancelOrderRequest cmd=new CancelOrderRequest();
		
		cmd.Key = XConfiguration.key;
	    execute(cmd);
	    return true;
	}

	public static void requestClientCards(ArrayList<Long> brandIds, String lang) {
		Log.d(TAG, "cancelOrder()");
		GetClientCardsRequest cmd=new GetClientCardsRequest();
		
		cmd.Key = XConfiguration.key;
		// The brand list and language are passed through as given.
		cmd.BrandIds = brandIds;
		cmd.Language = lang;
		
	    execute(cmd);
	}

	public static void requestBankLpbCards() {
		Log.d(TAG, "requestBankLpbCards()");
		GetBankLpbCardsRequest cmd=new GetBankLpbCardsRequest();
		
		cmd.Key = XConfiguration.key;
	    execute(cmd);
	}

	public static void registerLpbCard(CardType card) {
		Log.d(TAG, "registerLpbCard()");
		BankLpbCardRegisterRequest cmd=new BankLpbCardRegisterRequest();
		
		cmd.Key = XConfiguration.key;
		cmd.Card = card;
	    execute(cmd);
	}
	
	public static void validateClientCard(ClientCardValidationRequest cmd) {
		Log.d(TAG, "validateClientCard()");
		cmd.Key = XConfiguration.key;
	    execute(cmd);
	}
	
	public static void requestOrderHistory() {
		Log.d(TAG, "requestOrderHistory()");
		GetOrderHistoryRequest cmd=new GetOrderHistoryRequest();
		
		cmd.Key = XConfiguration.key;
	    execute(cmd);
	}

	public static void requestHistoryOrderDetails(long orderId) {
		Log.d(TAG, "requestHistoryOrderDetails()");
		GetHistoryOrderDetailsRequest cmd=new GetHistoryOrderDetailsRequest();
		
		cmd.Key = XConfiguration.key;
		cmd.OrderId = orderId;
	    execute(cmd);
	}

	public static void setOrderRating(SetOrderRatingRequest cmd) {
		Log.d(TAG, "setOrderRating()");
		cmd.Key = XConfiguration.key;
	    execute(cmd);
	}
	
	public static boolean locationAdjustment(Location loc) {
		Log.d(TAG, "locationAdjustment()");
		
		// Adjustment is sent only once a car is assigned, and a null fix is refused as well; both
		// cases return false.
		if (XConfiguration.PROGRAM_STATE != ProgramState.CAR_ASSIGNED) {
			Log.w(TAG, "Cannot send location adjustment: Invalid program state = "+XConfiguration.PROGRAM_STATE);
			return false;
		}
		if (loc == null) {
			Log.w(TAG, "Cannot send tracking: "+"LOC = 0");
			return false;
		}
		LocationAdjustmentRequest cmd = new LocationAdjustmentRequest();
		cmd.POS = new PositionTrck[] { new PositionTrck(loc.getLatitude(), loc.getLongitude()) };
		
		cmd.Key = XConfiguration.key;
		execute(cmd);
		return true;
	}
	
	public static boolean orderTracking() {
		Log.d(TAG, "orderTracking()");
		// Same state window as cancelOrder: ORDER_CREATED, CAR_ASSIGNED or CLIENT_IN.
		if (XConfiguration.PROGRAM_STATE != ProgramState.ORDER_CREATED
				&& XConfiguration.PROGRAM_STATE != ProgramState.CAR_ASSIGNED
				&& XConfiguration.PROGRAM_STATE != ProgramState.CLIENT_IN) {
			Log.w(TAG, "Cannot send order tracking request: Invalid program state = "+XConfiguration.PROGRAM_STATE);
			return false;
		}
		OrderTrackingRequest cmd=new OrderTrackingRequest();
		
		cmd.Key = XConfiguration.key;
		
		// The current fix is attached when known; otherwise Lat and Lon keep the request's
		// defaults.
		Location loc = CurrentLocation.getCurrentLocation();
		if (loc != null) {
			cmd.Lat = loc.getLatitude();
			cmd.Lon = loc.getLongitude();
		}
		
	    execute(cmd);
	    return true;
	}
	
	/**
	 * Unlike orderTracking, this variant skips the program-state check and blocks for the
	 * response, returning null if the task fails or is interrupted.
	 */
	public static OrderTrackingResponse orderTrackingWithResult() {
		OrderTrackingRequest cmd=new OrderTrackingRequest();
		
		cmd.Key = XConfiguration.key;
		
		Location loc = CurrentLocation.getCurrentLocation();
		if (loc != null) {
			cmd.Lat = loc.getLatitude();
			cmd.Lon = loc.getLongitude();
		}
		
	    return execute(cmd, new OrderTrackingResponse());
	}
	
	public static CreateOrderResponse createOrder(CreateOrderRequest cmd) {
		Log.d(TAG, "createOrder()");
		
		// The caller fills in the order details; only the key is set here before the call blocks
		// for the response.
		cmd.Key = XConfiguration.key;

		return execute(cmd, new CreateOrderResponse());
	}
	
	public static NeedPaymentTypeResponse needPaymentType(NeedPaymentTypeRequest cmd) {
		Log.d(TAG, "needPaymentType");
		cmd.Key = XConfiguration.key;
	    return execute(cmd, new NeedPaymentTypeResponse());
	}
	
	/**
	 * The shared-order methods follow one pattern: the caller builds the request, the key is
	 * added, and getRsoList, createRso and joinRso block for a response.
	 */
	public static GetRsoListResponse getRsoList(GetRsoListRequest cmd) {
		Log.d(TAG, "getRsoList");
		cmd.Key = XConfiguration.key;
	    return execute(cmd, new GetRsoListResponse());
	}
	
	public static CreateSharedOrderResponse createRso(CreateSharedOrderRequest cmd) {
		Log.d(TAG, "createRso");
		cmd.Key = XConfiguration.key;
	    return execute(cmd, new CreateSharedOrderResponse());
	}
	
	public static JoinRsoResponse joinRso(JoinRsoRequest cmd) {
		Log.d(TAG, "joinRso");
		cmd.Key = XConfiguration.key;
	    return execute(cmd, new JoinRsoResponse());
	}
	
	public static void leaveRso(LeaveRsoRequest cmd) {
		Log.d(TAG, "leaveRso");
		cmd.Key = XConfiguration.key;
	    // Unlike the other shared-order calls, leaving returns nothing and does not wait for the
	    // server.
	    execute(cmd);
	}
}
