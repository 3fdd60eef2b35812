/*
 * Sends real requests through RestCommandMaker to a local DispatchServer and checks both the
 * synchronous responses and the Messages that RestCommandParser posts. setUp gives each test a
 * fresh server, a temporary data directory, an empty session key and a single Handler that
 * receives the main, local and autocomplete channels, recording a copy of every message. Many
 * calls deliver their result only through a handler, so await drives Robolectric's main looper
 * until the wanted code appears. Tests then read the global state the parser fills:
 * XConfiguration, CompanyManager, CTProfile and CurrentOrder.
 */
package com.dranodor.core.netrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranodor.core.R;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.lpb.structures.CardType;
import com.dranodor.core.netrest.commands.AddressSearchResponse;
import com.dranodor.core.netrest.commands.BankLpbCardRegisterResponse;
import com.dranodor.core.netrest.commands.ClientCardValidationRequest;
import com.dranodor.core.netrest.commands.ClientCardValidationResponse;
import com.dranodor.core.netrest.commands.CreateOrderRequest;
import com.dranodor.core.netrest.commands.EntranceToSystemResponse;
import com.dranodor.core.netrest.commands.GetHistoryOrderDetailsResponse;
import com.dranodor.core.netrest.commands.GetProfileResponse;
import com.dranodor.core.netrest.commands.GetRidePriceRequest;
import com.dranodor.core.netrest.commands.GetRidePriceResponse;
import com.dranodor.core.netrest.commands.NeedPaymentTypeRequest;
import com.dranodor.core.netrest.commands.SetOrderRatingRequest;
import com.dranodor.core.netrest.commands.SetOrderRatingResponse;
import com.dranodor.core.netrest.commands.SetProfileRequest;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderRequest;
import com.dranodor.core.netrest.commands.rso.GetRsoListRequest;
import com.dranodor.core.netrest.commands.rso.JoinRsoRequest;
import com.dranodor.core.netrest.commands.rso.LeaveRsoRequest;
import com.dranodor.core.netrest.structures.EndOfTrip;
import com.dranodor.core.netrest.structures.NeedPayment;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.HistoryOrderData;
import com.dranodor.core.network.structures.PositionTrck;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.dranodor.core.network.structures.Trck;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.AvailableCars;
import com.dranodor.core.utils.CurrentOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.DispatchServer;

/** The app's request code (RestCommandMaker, SendRestCommandTask, RestCommandParser) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RestRoundTripTest {

    /**
     * Gives each test its own app data directory, so files stored by one test, such as company
     * images, are not seen by the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler and drained by await; each awaited message is removed so it cannot
     * satisfy a later await.
     */
    private final List<Message> messages = new ArrayList<>();
    private DispatchServer server;

    @Before
    public void setUp() {
        server = DispatchServer.startForApp(0);
        // Short steps let an order advance quickly; the order test waits 800 ms, about five steps
        // of 150 ms, for it to reach payment.
        server.stepMillis = 150;
        AppPaths.setAppDataDir(folder.getRoot().getAbsolutePath());
        // Resets the global session and program state that earlier tests may have changed.
        XConfiguration.key = "";
        XConfiguration.PROGRAM_STATE = 0;
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg after handleMessage returns, so a copy is kept.
                messages.add(Message.obtain(msg));
            }
        };
        // One handler on all three channels lets await find autocomplete and local replies as well
        // as main ones.
        RestCommandParser.setHandler(handler);
        RestCommandParser.setLocalHandler(handler);
        RestCommandParser.setAutocompleteHandler(handler);
    }

    @After
    public void tearDown() {
        // Detaches the handler from the static parser so nothing posts into this test's list after
        // it ends.
        RestCommandParser.setHandler(null);
        server.stop();
    }

    /** Runs the main looper until the handlers got a message with this code. */
    private Message await(int what) throws InterruptedException {
        // Up to 500 rounds of about 10 ms each, roughly 5 s, before the test fails with the
        // missing code.
        for (int i = 0; i < 500; i++) {
            // Messages posted to the main looper run only when it is idled, so without this
            // handleMessage would never be called.
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    // Removing inside the loop is fine only because the method returns at once.
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what);
    }

    private void signIn() {
        EntranceToSystemResponse response = RestCommandMaker.enterToSystem("demo", "demo2024", null, 247, null);
        assertEquals(0, response.ErrorCode);
        // The response is handled synchronously here, which fills the key and the companies before
        // the test reads them.
        RestCommandParser.processEntranceToSystem(response);
    }

    @Test
    public void signInFillsKeyCompaniesAndProfile() throws Exception {
        signIn();
        // A successful sign-in leaves a session key behind for the later requests.
        assertFalse(XConfiguration.key.isEmpty());
        assertEquals(RestCommandParser.MSG_AUTH_SUCCESS, await(RestCommandParser.MSG_AUTH_SUCCESS).what);
        assertEquals(2, CompanyManager.getSize());
        assertEquals("CityCab", CompanyManager.getDefaultCompany().getName());
        assertEquals("0.80", CompanyManager.getById(1).tariffs.get(0).KM);
        assertEquals(3, XConfiguration.RSO_MAX_SEAT_COUNT);
        // the company images came with CMD 11 and were loaded from the files they were stored in
        assertNotNull(CompanyManager.getById(1).getCarMarker());

        assertTrue(RestCommandMaker.requestProfile().isSuccess());
        assertEquals("+37120000001", CTProfile.Phone);
        // the profile asks for the client cards of the selected companies
        await(RestCommandParser.MSG_CLIENT_CARDS_LIST);
        assertEquals("7001000100", CTProfile.ClientCards.get(1L).get(0).Number);
    }

    @Test
    public void wrongPasswordIsRefusedWithItsText() {
        EntranceToSystemResponse response = RestCommandMaker.enterToSystem("demo", "nope", null, 247, null);
        // Error 2 is a wrong password and 1 an unknown login; getStatus turns the code into the
        // matching localized text.
        assertEquals(2, response.ErrorCode);
        assertEquals(context.getString(R.string.ec_enter_02), response.getStatus(context));
        assertEquals(1, RestCommandMaker.enterToSystem("nobody", "demo2024", null, 247, null).ErrorCode);
    }

    @Test
    public void registrationIsConfirmedWithTheSmsCode() {
        assertFalse(RestCommandMaker.checkPasswordStrength("abc").isEnoughStrength());
        assertTrue(RestCommandMaker.checkPasswordStrength("secret12").isEnoughStrength());
        assertEquals(0, RestCommandMaker.register("anna", "secret12", "+37129999999").ErrorCode);
        // Registering the same login a second time is refused with error 1.
        assertEquals(1, RestCommandMaker.register("anna", "secret12", "+37129999998").ErrorCode);
        // not confirmed yet
        assertEquals(3, RestCommandMaker.enterToSystem("anna", "secret12", null, 247, null).ErrorCode);
        // Reads the SMS code the server issued for that phone; appending a digit makes it wrong,
        // which gives error 3.
        String code = server.lastCode("+37129999999");
        assertEquals(3, RestCommandMaker.confirmRegistration("anna", code + "9").ErrorCode);
        assertEquals(0, RestCommandMaker.confirmRegistration("anna", code).ErrorCode);
        assertEquals(0, RestCommandMaker.enterToSystem("anna", "secret12", null, 247, null).ErrorCode);
    }

    @Test
    public void accountChangesAndSignOut() {
        signIn();
        // The current password is checked first, so a wrong old one gives error 1.
        assertEquals(1, RestCommandMaker.changePassword("wrong1", "better12").ErrorCode);
        assertEquals(0, RestCommandMaker.changePassword("demo2024", "better12").ErrorCode);
        assertEquals(0, RestCommandMaker.changePhone("+37120000077").ErrorCode);
        assertEquals(1, RestCommandMaker.changePhoneConfirm("x").ErrorCode);
        assertEquals(0, RestCommandMaker.changePhoneConfirm(server.lastCode("+37120000077")).ErrorCode);
        assertEquals(1, RestCommandMaker.changeEmail("no-at-sign").ErrorCode);
        assertEquals(0, RestCommandMaker.changeEmail("demo@mail.example").ErrorCode);
        SetProfileRequest profile = new SetProfileRequest();
        profile.Name = "Dina";
        profile.Language = "lv";
        // changeProfile writes into CTProfile; phone and email there already show the earlier
        // confirmed changes.
        assertTrue(RestCommandMaker.changeProfile(profile).isSuccess());
        assertEquals("lv", CTProfile.Language);
        assertEquals("+37120000077", CTProfile.Phone);
        assertEquals("demo@mail.example", CTProfile.Email);

        assertTrue(RestCommandMaker.signOut().isSuccess());
        GetProfileResponse refused = RestCommandMaker.requestProfile();
        // After sign-out the old key is refused with 665, the code whose text DranoDorActivity
        // shows when it sends the user back to the entrance screen.
        assertEquals(665, refused.ErrorCode);
        assertEquals(context.getString(R.string.ec_common_665), refused.getStatus(context));
    }

    @Test
    public void priceAndAddressSearchReachTheirHandlers() throws Exception {
        signIn();
        RestCommandMaker.addressSearch("brivibas", 5);
        // Autocomplete replies come back on their own message code rather than as a return value.
        AddressSearchResponse found = (AddressSearchResponse) await(RestCommandParser.MSG_AUTOCOMPLETE_RESULT).obj;
        assertEquals(2, found.FINDED_ADDRESSES.length);
        assertEquals("Brivibas iela", found.FINDED_ADDRESSES[0].STREET);

        GetRidePriceRequest request = new GetRidePriceRequest();
        request.CompanyIds = Arrays.asList(1L, 2L);
        request.Lat = 56.9512;
        request.Lon = 24.1134;
        request.LatDest = 56.9236;
        request.LonDest = 23.9711;
        RestCommandMaker.calculateRidePrice(request);
        GetRidePriceResponse price = (GetRidePriceResponse) await(RestCommandParser.MSG_CALC_PRICE).obj;
        assertTrue(price.isSuccess());
        // Prices are keyed by company id and formatted with the currency, for example a text
        // ending in " EUR".
        assertTrue(price.Prices.get(1L).endsWith(" EUR"));
        assertTrue(price.Prices.containsKey(2L));
    }

    @Test
    public void carsAndAddressAroundThePosition() throws Exception {
        signIn();
        XConfiguration.PROGRAM_STATE = 3;
        // tracking returns true when the request went out; the test sets the program state just
        // before it.
        assertTrue(RestCommandMaker.tracking(56.9513, 24.1135));
        Trck[] tracks = (Trck[]) await(RestCommandParser.MSG_UPDATE_ALL_CARS_COMPANIES).obj;
        assertEquals(2, tracks.length);
        // Coordinates arrive in millionths of a degree, so dividing by 1e6 gives degrees, compared
        // within 0.02.
        assertEquals(56.9513, tracks[0].POS[0].LAT / 1e6, 0.02);
        assertTrue(AvailableCars.hasAvailableCars(tracks[0].ID));
        await(RestCommandParser.MSG_REFRESH_MAP);
        // The address around the position is filled after MSG_REFRESH_MAP.
        assertEquals("Brivibas iela", XConfiguration.currentAddress.ASTR);
    }

    private CreateOrderRequest order(int paymentType) {
        CreateOrderRequest request = new CreateOrderRequest();
        request.CompanyId = 1;
        request.POS = new PositionTrck(56.9512, 24.1134);
        request.POS_TO = new PositionTrck(56.9482, 24.1096);
        request.PaymentType = paymentType;
        request.Note = "";
        return request;
    }

    @Test
    public void orderIsTrackedPaidRatedAndKeptInHistory() throws Exception {
        signIn();
        assertTrue(RestCommandMaker.createOrder(order(2)).isSuccess());
        await(RestCommandParser.MSG_ORDER_CREATED);
        // A second order while the first is active is refused with error 2.
        assertEquals(2, RestCommandMaker.createOrder(order(1)).ErrorCode);

        XConfiguration.PROGRAM_STATE = 4;
        RestCommandMaker.orderTracking();
        await(RestCommandParser.MSG_ORDER_TRACKING);
        assertEquals(1, CurrentOrder.orderData.BrandId);
        // At 150 ms a step, 800 ms lets the server move the order on until it asks for payment,
        // seen as status 7.
        Thread.sleep(800);
        RestCommandMaker.orderTracking();
        NeedPayment payment = (NeedPayment) await(RestCommandParser.MSG_NEED_PAYMENT_EVENT).obj;
        assertEquals(7, CurrentOrder.orderData.StatusId);
        NeedPaymentTypeRequest paid = new NeedPaymentTypeRequest();
        paid.HistoryOrderId = payment.HistoryOrderId;
        paid.PaymentType = 2;
        // Choosing the payment type lets the next tracking reply end the trip under the same
        // HistoryOrderId.
        assertTrue(RestCommandMaker.needPaymentType(paid).isSuccess());
        RestCommandMaker.orderTracking();
        EndOfTrip end = (EndOfTrip) await(RestCommandParser.MSG_END_OF_TRIP_EVENT).obj;
        assertEquals(payment.HistoryOrderId, end.HistoryOrderId);

        RestCommandMaker.requestOrderHistory();
        await(RestCommandParser.MSG_ORDER_HISTORY);
        // The finished order is first in the history list.
        assertEquals(end.HistoryOrderId, CTProfile.Orders.get(0).Id);
        RestCommandMaker.requestHistoryOrderDetails(end.HistoryOrderId);
        HistoryOrderData details = ((GetHistoryOrderDetailsResponse) await(RestCommandParser.MSG_FULL_ORDER).obj).Order;
        // Matches order()'s POS_TO latitude 56.9482 times 1e6, which is 56948200.
        assertEquals(56948200, details.POS_TO.LAT);
        SetOrderRatingRequest rating = new SetOrderRatingRequest();
        rating.HistoricalOrderId = end.HistoryOrderId;
        rating.Rating = 5;
        RestCommandMaker.setOrderRating(rating);
        assertTrue(((SetOrderRatingResponse) await(RestCommandParser.MSG_SET_RATING).obj).isSuccess());

        // a new order can be cancelled while the car is on its way
        server.stepMillis = 60000;
        assertTrue(RestCommandMaker.createOrder(order(1)).isSuccess());
        assertTrue(RestCommandMaker.cancelOrder());
        await(RestCommandParser.MSG_ORDER_CANCEL);
    }

    @Test
    public void bankAndClientCards() throws Exception {
        signIn();
        CardType card = new CardType();
        card.Name = "VISA";
        card.Number = "4111 **** 1111";
        card.Token = "tok-1";
        RestCommandMaker.registerLpbCard(card);
        assertTrue(((BankLpbCardRegisterResponse) await(RestCommandParser.MSG_BANK_CARD_REGISTRATION).obj).isSuccess());
        RestCommandMaker.requestBankLpbCards();
        await(RestCommandParser.MSG_BANK_CARDS_LIST);
        // The registered card's token is the one listed back for the profile.
        assertEquals("tok-1", CTProfile.LpbCards.get(0).Token);

        ClientCardValidationRequest validation = new ClientCardValidationRequest();
        validation.CardNumber = "7001000100";
        validation.BrandId = 1;
        RestCommandMaker.validateClientCard(validation);
        ClientCardValidationResponse valid = (ClientCardValidationResponse) await(RestCommandParser.MSG_VALIDATE_CARD).obj;
        assertTrue(valid.isSuccess() && valid.IsValid);
        // The same card number checked against the second company is not valid.
        validation.BrandId = 2;
        RestCommandMaker.validateClientCard(validation);
        assertFalse(((ClientCardValidationResponse) await(RestCommandParser.MSG_VALIDATE_CARD).obj).IsValid);
    }

    @Test
    public void rideShareIsListedJoinedAndLeft() throws Exception {
        signIn();
        CreateSharedOrderRequest create = new CreateSharedOrderRequest();
        create.Order = new RSOrderSimple();
        create.Order.CompanyId = 1;
        create.Order.ADDR_FROM = new Addr();
        create.Order.ADDR_FROM.LAT = 56.9512;
        create.Order.ADDR_FROM.LON = 24.1134;
        create.Order.ADDR_TO = new Addr();
        create.Order.ADDR_TO.LAT = 56.9686;
        create.Order.ADDR_TO.LON = 23.77;
        create.Order.OrderTime = new Date(System.currentTimeMillis() + 600000);
        create.SeatCount = 2;
        create.PaymentType = 1;
        assertTrue(RestCommandMaker.createRso(create).isSuccess());

        GetRsoListRequest list = new GetRsoListRequest();
        list.LAT = 56.95;
        list.LON = 24.11;
        RSOrderSimple ride = RestCommandMaker.getRsoList(list).Orders.get(0);
        // The creator's 2 seats already count as used in the listed ride.
        assertEquals(2, ride.UsedSeatCount);
        JoinRsoRequest join = new JoinRsoRequest();
        join.OrderSharedId = ride.SharedOrderId;
        join.SeatCount = 1;
        // the creator is already in it
        assertEquals(5, RestCommandMaker.joinRso(join).ErrorCode);

        LeaveRsoRequest leave = new LeaveRsoRequest();
        leave.OrderSharedId = ride.SharedOrderId;
        // sent after the leave on the same serial executor
        RestCommandMaker.leaveRso(leave);
        // Leaving the only ride removes it, so the list near the same position comes back empty.
        assertTrue(RestCommandMaker.getRsoList(list).Orders.isEmpty());
    }

    @Test
    public void locationAdjustmentIsSentOnlyInStateFive() throws Exception {
        Location fix = new Location("gps");
        fix.setLatitude(56.95);
        fix.setLongitude(24.11);
        // With the state at 0 from setUp the request is not sent and false comes back.
        assertFalse(RestCommandMaker.locationAdjustment(fix));
        XConfiguration.PROGRAM_STATE = 5;
        assertTrue(RestCommandMaker.locationAdjustment(fix));
        // a reply (665 here, as no one signed in) comes only for a request that went out
        await(RestCommandParser.MSG_CONNECTION_ESTABLISHED);
    }

    @Test
    public void aReplyThatIsNoCommandCountsAsNoConnection() throws Exception {
        // a host that answers 200 with an empty body, text that is not JSON, and a shell without Data
        String[] bodies = {"", "not json", "{}"};
        // Held in an array so the handler lambda can advance it; each request takes the next body
        // in order.
        int[] served = {0};
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            byte[] body = bodies[served[0]++].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is the only way to send
            // an empty 200.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // Points the app's REST calls at this host instead of the DispatchServer.
        XConfiguration.NETREST_URL = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
        try {
            for (String ignored : bodies) {
                // Each unusable reply makes enterToSystem return null and post MSG_NO_CONNECTION;
                // the loop runs once for each body.
                assertNull(RestCommandMaker.enterToSystem("demo", "demo2024", null, 247, null));
                await(RestCommandParser.MSG_NO_CONNECTION);
            }
        } finally {
            host.stop(0);
        }
    }
}
