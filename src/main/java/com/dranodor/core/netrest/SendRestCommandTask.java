/*
 * Sends one command to the REST endpoint in XConfiguration and turns the reply into a typed
 * response object. On a background thread, doInBackground encodes the first command as JSON, wraps
 * it in a RestShell and POSTs it. It then reads the reply shell and decodes its Data once to learn
 * the command code and again into the matching response class. Many branches pass that object to a
 * RestCommandParser hook. onPostExecute then gets the result on the main thread and reports the
 * error code and connection state to RestCommandParser.
 */
package com.dranodor.core.netrest;

import android.os.AsyncTask;

import com.dranodor.core.netrest.commands.AddressSearchResponse;
import com.dranodor.core.netrest.commands.BankLpbCardRegisterResponse;
import com.dranodor.core.netrest.commands.CancelOrderResponse;
import com.dranodor.core.netrest.commands.ChangeEmailResponse;
import com.dranodor.core.netrest.commands.ChangePasswordResponse;
import com.dranodor.core.netrest.commands.ChangePhoneConfirmResponse;
import com.dranodor.core.netrest.commands.ChangePhoneResponse;
import com.dranodor.core.netrest.commands.CheckPasswordStrengthResponse;
import com.dranodor.core.netrest.commands.ClientCardValidationResponse;
import com.dranodor.core.netrest.commands.Command;
import com.dranodor.core.netrest.commands.CreateOrderResponse;
import com.dranodor.core.netrest.commands.EntranceToSystemResponse;
import com.dranodor.core.netrest.commands.GetBankLpbCardsResponse;
import com.dranodor.core.netrest.commands.GetClientCardsResponse;
import com.dranodor.core.netrest.commands.GetHistoryOrderDetailsResponse;
import com.dranodor.core.netrest.commands.GetNearestAddressResponse;
import com.dranodor.core.netrest.commands.GetOrderHistoryResponse;
import com.dranodor.core.netrest.commands.GetProfileResponse;
import com.dranodor.core.netrest.commands.GetRidePriceResponse;
import com.dranodor.core.netrest.commands.LocationAdjustmentResponse;
import com.dranodor.core.netrest.commands.NeedPaymentTypeResponse;
import com.dranodor.core.netrest.commands.OrderTrackingResponse;
import com.dranodor.core.netrest.commands.PasswordRecoveryResponse;
import com.dranodor.core.netrest.commands.RegistrationConfirmResponse;
import com.dranodor.core.netrest.commands.RegistrationResponse;
import com.dranodor.core.netrest.commands.SetOrderRatingResponse;
import com.dranodor.core.netrest.commands.SetProfileResponse;
import com.dranodor.core.netrest.commands.SignOutResponse;
import com.dranodor.core.netrest.commands.TrackingResponse;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderResponse;
import com.dranodor.core.netrest.commands.rso.GetRsoListResponse;
import com.dranodor.core.netrest.commands.rso.JoinRsoResponse;
import com.dranodor.core.netrest.commands.rso.LeaveRsoResponse;
import com.dranodor.core.network.commands.GetGuiResourceRestRequest;
import com.dranodor.core.network.commands.GetGuiResourceRestResponse;
import com.dranodor.core.network.commands.RestShell;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An AsyncTask instance can be executed only once, so a new task is needed per request. The
 * Command returned by doInBackground, or null on failure, is what onPostExecute receives.
 */
public class SendRestCommandTask extends AsyncTask<Command, Object, Command> {

    /**
     * Log tag shared by every log call below, set to the simple class name.
     */
    private final String TAG = SendRestCommandTask.class.getSimpleName();

    /**
     * Only commands[0] is sent, and any further arguments are ignored. Callers must pass at least
     * one command: with none, commands[0] throws an unchecked exception that none of the catch
     * blocks handle, though finally still disconnects.
     */
    @Override
    protected Command doInBackground(Command... commands) {
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "thread = " + Thread.currentThread().getName());
            // openConnection only builds the connection object; the network connection is made
            // later, when the output stream is requested.
            connection = (HttpURLConnection) new URL(XConfiguration.NETREST_URL).openConnection();

            Gson gson = new Gson();
            // The command is encoded here, and the shell holding that encoding is encoded again
            // when written, so the request body nests the command's JSON inside the shell's JSON.
            String request = gson.toJson(commands[0]);

            Log.d(TAG, "request = " + request);
            RestShell shell = new RestShell(request);

            // Connect timeout is 10,000 ms and read timeout is 30,000 ms. A timeout raises
            // SocketTimeoutException, an IOException, so it ends in the null return.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // setDoOutput(true) must be set before getOutputStream, or the request body cannot be
            // written; with it, HttpURLConnection sends the body of this POST.
            connection.setDoOutput(true);

            // The body is written explicitly as UTF-8, independent of the device's default
            // charset.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
            writer.write(gson.toJson(shell));
            writer.flush();
            // Closing the writer finishes the request body before the response code is read.
            writer.close();

            // The status is only logged, never checked. A non-success status makes getInputStream
            // below throw an IOException instead of returning a body.
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "response code = " + responseCode);
            Log.d(TAG, "response = " + connection.getResponseMessage());

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder buffer = new StringBuilder();
            String line;
            // readLine drops line terminators and the lines are joined with nothing between them.
            // JSON treats those newlines as whitespace, so the joined text still parses.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();

            Log.d(TAG, "response buffer = " + buffer.toString());

            RestShell restShell = gson.fromJson(buffer.toString(), RestShell.class);
            // An empty body or a shell without Data is no reply.
            if (restShell == null || restShell.Data == null) {
                return null;
            }
            // This first decode reads only the base Command fields, chiefly CMD, so the code knows
            // which concrete class to decode the same Data into.
            Command cmd = gson.fromJson(restShell.Data, Command.class);
            if (cmd == null) {
                return null;
            }

            // The command code returned by the server selects the concrete response type
            switch (cmd.CMD) {
                case Command.TRACKING: {
                    TrackingResponse trackingResponse = gson.fromJson(restShell.Data, TrackingResponse.class);
                    RestCommandParser.processTRACK(trackingResponse);
                    return trackingResponse;
                }

                // Like registration, password, phone, email, sign-out, payment-type and join/leave
                // branches below, this case only decodes and returns, with no RestCommandParser
                // call.
                case Command.LOC_ADJUSTMENT: {
                    LocationAdjustmentResponse response = gson.fromJson(restShell.Data, LocationAdjustmentResponse.class);
                    return response;
                }

                case Command.CREATE_ORDER: {
                    CreateOrderResponse response = gson.fromJson(restShell.Data, CreateOrderResponse.class);
                    RestCommandParser.parseCreateOrder(response);
                    return response;
                }

                case Command.ORDER_TRACKING: {
                    OrderTrackingResponse response = gson.fromJson(restShell.Data, OrderTrackingResponse.class);
                    RestCommandParser.parseOrderTracking(response);
                    return response;
                }

                case Command.CANCEL_ORDER: {
                    CancelOrderResponse response = gson.fromJson(restShell.Data, CancelOrderResponse.class);
                    RestCommandParser.parseCancelOrder(response);
                    return response;
                }

                case Command.GET_GUI_ELEMENTS: {
                    GetGuiResourceRestResponse response = gson.fromJson(restShell.Data, GetGuiResourceRestResponse.class);
                    // This branch only works when commands[0] is a
                    // GetGuiResourceRestRequest; any other request type throws ClassCastException
                    // here. BrandId is copied before parseGuiElements so the parser sees it.
                    response.BrandId = ((GetGuiResourceRestRequest)commands[0]).BrandId;
                    RestCommandParser.parseGuiElements(response);
                    return response;
                }

                case Command.GET_HISTORY_ORDER_DETAILS: {
                    GetHistoryOrderDetailsResponse response = gson.fromJson(restShell.Data, GetHistoryOrderDetailsResponse.class);
                    RestCommandParser.parseHistoryOrderDetails(response);
                    return response;
                }

                case Command.GET_ORDER_HISTORY: {
                    GetOrderHistoryResponse response = gson.fromJson(restShell.Data, GetOrderHistoryResponse.class);
                    RestCommandParser.processOrderHistory(response);
                    return response;
                }

                case Command.RATE_ORDER: {
                    SetOrderRatingResponse response = gson.fromJson(restShell.Data, SetOrderRatingResponse.class);
                    RestCommandParser.parseOrderRating(response);
                    return response;
                }

                case Command.GET_PRICE_FOR_RIDE: {
                    GetRidePriceResponse response = gson.fromJson(restShell.Data, GetRidePriceResponse.class);
                    RestCommandParser.processRidePrice(response);
                    return response;
                }

                // Decoded and returned as is; any handling of the result happens only through
                // onPostExecute's error code and connection callbacks.
                case Command.REGISTRATION: {
                    RegistrationResponse response = gson.fromJson(restShell.Data, RegistrationResponse.class);
                    return response;
                }

                case Command.REGISTRATION_CONFIRM: {
                    RegistrationConfirmResponse response = gson.fromJson(restShell.Data, RegistrationConfirmResponse.class);
                    return response;
                }

                case Command.PASSWORD_RECOVERY: {
                    PasswordRecoveryResponse response = gson.fromJson(restShell.Data, PasswordRecoveryResponse.class);
                    return response;
                }

                // The nearest-address result goes to processNearestAddressResponse before the task
                // returns it.
                case Command.GET_NEAREST_ADDRESS: {
                    GetNearestAddressResponse response = gson.fromJson(restShell.Data, GetNearestAddressResponse.class);
                    RestCommandParser.processNearestAddressResponse(response);
                    return response;
                }

                case Command.ENTRANCE: {
                    EntranceToSystemResponse response = gson.fromJson(restShell.Data, EntranceToSystemResponse.class);
                    return response;
                }

                case Command.ADDRESS_SEARCH: {
                    AddressSearchResponse response = gson.fromJson(restShell.Data, AddressSearchResponse.class);
                    RestCommandParser.processAddressSearch(response);
                    return response;
                }

                case Command.CHANGE_PASSWORD: {
                    ChangePasswordResponse response = gson.fromJson(restShell.Data, ChangePasswordResponse.class);
                    return response;
                }

                case Command.CHANGE_PHONE: {
                    ChangePhoneResponse response = gson.fromJson(restShell.Data, ChangePhoneResponse.class);
                    return response;
                }

                case Command.CHANGE_PHONE_CONFIRM: {
                    ChangePhoneConfirmResponse response = gson.fromJson(restShell.Data, ChangePhoneConfirmResponse.class);
                    return response;
                }

                case Command.CHANGE_EMAIL: {
                    ChangeEmailResponse response = gson.fromJson(restShell.Data, ChangeEmailResponse.class);
                    return response;
                }

                // Profile reads and profile writes use separate hooks, processGetProfile and
                // processChangeProfile.
                case Command.GET_PROFILE: {
                    GetProfileResponse response = gson.fromJson(restShell.Data, GetProfileResponse.class);
                    RestCommandParser.processGetProfile(response);
                    return response;
                }

                case Command.SET_PROFILE: {
                    SetProfileResponse response = gson.fromJson(restShell.Data, SetProfileResponse.class);
                    RestCommandParser.processChangeProfile(response);
                    return response;
                }

                case Command.SIGN_OUT: {
                    SignOutResponse response = gson.fromJson(restShell.Data, SignOutResponse.class);
                    return response;
                }

                case Command.CHECK_PASSWORD: {
                    CheckPasswordStrengthResponse response = gson.fromJson(restShell.Data, CheckPasswordStrengthResponse.class);
                    return response;
                }

                case Command.NEED_PAYMENT_TYPE: {
                    NeedPaymentTypeResponse response = gson.fromJson(restShell.Data, NeedPaymentTypeResponse.class);
                    return response;
                }

                // Card registration and the two card-list requests each have their own
                // RestCommandParser hook.
                case Command.LPB_CARD_REGISTER: {
                    BankLpbCardRegisterResponse response = gson.fromJson(restShell.Data, BankLpbCardRegisterResponse.class);
                    RestCommandParser.processBankLpbCardRegistration(response);
                    return response;
                }

                case Command.GET_BANK_LPB_CARDS: {
                    GetBankLpbCardsResponse response = gson.fromJson(restShell.Data, GetBankLpbCardsResponse.class);
                    RestCommandParser.processBankLpbCards(response);
                    return response;
                }

                case Command.GET_CLIENT_CARDS: {
                    GetClientCardsResponse response = gson.fromJson(restShell.Data, GetClientCardsResponse.class);
                    RestCommandParser.processClientCards(response);
                    return response;
                }

                case Command.CLIENT_CARD_VALIDATION: {
                    ClientCardValidationResponse response = gson.fromJson(restShell.Data, ClientCardValidationResponse.class);
                    RestCommandParser.parseClientCardValidation(response);
                    return response;
                }

                // Shared-order list and creation go through parser hooks. Joining and leaving,
                // below, are only decoded.
                case Command.GET_RSO_LIST: {
                    GetRsoListResponse response = gson.fromJson(restShell.Data, GetRsoListResponse.class);
                    RestCommandParser.processRsoList(response);
                    return response;
                }

                case Command.CREATE_RSO: {
                    CreateSharedOrderResponse response = gson.fromJson(restShell.Data, CreateSharedOrderResponse.class);
                    RestCommandParser.parseCreateRso(response);
                    return response;
                }

                case Command.JOIN_RSO: {
                    JoinRsoResponse response = gson.fromJson(restShell.Data, JoinRsoResponse.class);
                    return response;
                }

                case Command.LEAVE_RSO: {
                    LeaveRsoResponse response = gson.fromJson(restShell.Data, LeaveRsoResponse.class);
                    return response;
                }

                // Codes without a case return the base Command decoded earlier. onPostExecute
                // still sees a non-null result and can read its ErrorCode.
                default: {
                    return cmd;
                }
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException", e);
        } catch (IOException e) {
            // I/O errors and replies that are not JSON are caught here. The catch blocks fall
            // through to the null return.
            Log.e(TAG, "IOException", e);
        } catch (JsonParseException e) {
            // Gson raises JsonParseException, an unchecked exception that includes
            // JsonSyntaxException, when the body or Data is not valid JSON for the target class.
            // Other unchecked exceptions, such as the ClassCastException in the GUI branch, are
            // not caught here.
            Log.e(TAG, "JsonParseException", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Null means the request failed: bad URL, I/O error, timeout, an HTTP error status, or a
        // reply that does not parse.
        // onPostExecute maps null to processNoConnection.
        return null;
    }

    /**
     * Runs on the main thread with doInBackground's result, so the RestCommandParser callbacks
     * here run on that thread.
     */
    @Override
    protected void onPostExecute(Command command) {
        // The null check must come first because ErrorCode is read from the command. Error code
        // 665 calls processUnauthorized before the connection callback, so such a reply triggers
        // processUnauthorized and then processConnectionEstablished.
        if (command != null && command.ErrorCode == 665) {
            RestCommandParser.processUnauthorized();
        }

        // Any non-null result counts as an established connection, including a reply whose code
        // fell to the default branch.
        if (command == null) {
            RestCommandParser.processNoConnection();
        } else {
            RestCommandParser.processConnectionEstablished();
        }
    }
}
