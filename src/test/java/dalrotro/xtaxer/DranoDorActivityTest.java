/*
 * Drives DranoDorActivity under Robolectric against the DispatchServer that OrderTestBase starts.
 * The screen gets a RecordingMap through onMapReady and location fixes through its
 * locationCallback. Each test acts on the screen, runs the main looper and server replies with
 * idleUntil, then reads XConfiguration.PROGRAM_STATE, CurrentOrder, the markers and camera that
 * the map recorded, and the next activity the screen started. Tracking passes are sent by calling
 * RestCommandMaker.orderTracking after TrackingTimer is stopped, so a test decides how far an
 * order advances.
 */
package dalrotro.xtaxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.navigation.TrackingTimer;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderRequest;
import com.dranodor.core.netrest.commands.rso.GetRsoListRequest;
import com.dranodor.core.netrest.commands.rso.JoinRsoRequest;
import com.dranodor.core.network.commands.RestShell;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.ProgramState;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;

import dalrotro.xtaxer.tp.ui.MainMenuRegisteredActivity;
import dalrotro.xtaxer.tp.ui.ProgressDialogActivity;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.ui.EndOfTripReceiptActivity;
import dalrotro.xtaxer.ui.ReceiptActivity;
import dalrotro.xtaxer.ui.auth.AuthorizationActivity;
import dalrotro.xtaxer.ui.auth.EntranceActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import standin.RecordingMap;

/** The main screen as the host runs it: a map handed to onMapReady and a location fix from the device. */
@RunWith(RobolectricTestRunner.class)
public class DranoDorActivityTest extends OrderTestBase {

    /** Where the device's fix puts the user. */
    private static final LatLng USER = new LatLng(56.9512, 24.1134);

    /**
     * The activity under test; some tests replace it with a newly built instance, and fix and
     * startedNext always act on whichever instance is current.
     */
    private DranoDorActivity screen;
    /**
     * Records the markers, icons and camera position that the screen sets on the map object handed
     * to it.
     */
    private RecordingMap map;

    @Before
    public void openMainScreen() {
        // Sets the server's step interval to 100 ms; tests that must keep an order from advancing
        // raise it to 60000 before they act.
        server.stepMillis = 100;
        // Only create runs here, so the map and the first fix are in place before start and resume
        // set the tracking timer going.
        ActivityController<DranoDorActivity> controller = Robolectric.buildActivity(DranoDorActivity.class).create();
        screen = controller.get();
        map = new RecordingMap();
        // Hands the recording map to the screen as the platform's map-ready callback would.
        screen.onMapReady(map.map);
        // A fix delivered before resume means the screen already has the user's position when the
        // timer's first pass runs.
        fix(USER);
        // resuming starts the tracking timer, whose first pass goes out at once
        controller.start().resume();
        // the user acts once the screen's search for a running order is answered: requests go out
        // one after another, so this one returns after it
        RestCommandMaker.orderTrackingWithResult();
        // Drains the main looper so the tracking result and any replies already delivered are
        // handled before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(LatLng at) {
        // Only latitude and longitude are set on the fix; the provider name is just a label.
        Location fix = new Location("gps");
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        // Calls the screen's callback directly with a one-fix LocationResult, the form in which
        // the location client delivers fixes.
        screen.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    @After
    public void stopTimer() {
        // Stops the timer that resume started, so its passes cannot run into the next test's
        // server.
        TrackingTimer.stopTimer();
    }

    /** Orders a ride from the pickup fix, and waits until the screen knows of it. */
    private void order(int paymentType) {
        // The order is sent straight through createOrder with fixed coordinates rather than
        // through the order screen, so the screen sees it only when PROGRAM_STATE turns
        // ORDER_CREATED.
        createOrder(1, paymentType);
        idleUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.ORDER_CREATED);
    }

    /** Runs the timer's order-tracking passes until the condition holds. */
    private void trackUntil(java.util.function.BooleanSupplier condition) {
        // Stops the timer so that passes come only from the loop below, one per round.
        TrackingTimer.stopTimer();
        idleUntil(() -> {
            // Sends one tracking request per round; its reply is handled by the next round's idle,
            // so the condition is judged on the passes before it.
            RestCommandMaker.orderTracking();
            return condition.getAsBoolean();
        });
    }

    private Intent startedNext(Class<?> screenClass) {
        // Asserts that the screen started screenClass next and consumes that intent, so a later
        // call sees the activity started after it.
        return started(screen, screenClass);
    }

    @Test
    public void carsAndThePickupAddressAreShown() {
        idleUntil(() -> map.shownMarkers().size() >= 4);
        // The pickup address is filled in separately from the car markers, so it gets its own
        // wait.
        idleUntil(() -> CurrentOrder.addressFrom != null);
        // The address row must show CurrentOrder.addressFrom in its order-details form.
        assertEquals(CurrentOrder.addressFrom.toOrderDetailsString(), text(screen, R.id.txt_address));
        assertTrue(screen.findViewById(R.id.btn_order).isEnabled());
        assertEquals(ProgramState.RUNTIME, XConfiguration.PROGRAM_STATE);
    }

    @Test
    public void anOrderIsTrackedToTheEndOfTripWithItsReceipt() {
        // Waits for the first markers so that the change to the user's marker alone after ordering
        // can be observed.
        idleUntil(() -> !map.shownMarkers().isEmpty());
        order(1);
        // Once the order exists, every marker except the user's is gone from the map.
        assertEquals(Collections.singletonList(USER), map.shownMarkers());
        // The progress dialog is the first screen started after ordering; consuming it keeps later
        // startedNext calls in step.
        startedNext(ProgressDialogActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_info).getVisibility());

        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.CAR_ASSIGNED);
        assertEquals(CurrentOrder.getOrderStateMessage(screen), text(screen, R.id.txt_order_status));
        // With a car assigned, the map shows two markers instead of the user's alone.
        assertEquals(2, map.shownMarkers().size());
        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.CLIENT_IN);

        // At the trip's end the state returns to RUNTIME; the screen has then opened the
        // end-of-trip receipt, cleared orderData and hidden the order panel.
        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.RUNTIME);
        startedNext(EndOfTripReceiptActivity.class);
        assertNull(CurrentOrder.orderData);
        assertEquals(Collections.singletonList(USER), map.shownMarkers());
        assertEquals(View.GONE, screen.findViewById(R.id.order_info).getVisibility());
    }

    @Test
    public void aPaymentDueOpensTheReceiptOnce() {
        // Payment type 2 is ordered; during tracking the server then asks for payment, and the
        // screen answers by opening ReceiptActivity.
        order(2);
        startedNext(ProgressDialogActivity.class);
        // Waits for whatever activity starts next without consuming it, so startedNext below can
        // check that it is the receipt.
        trackUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        startedNext(ReceiptActivity.class);
        // the server keeps asking for the payment on every pass
        for (int i = 0; i < 3; i++) {
            // Each extra pass gets the same payment request; idleUntil with a condition that is
            // always true just drains the looper once.
            RestCommandMaker.orderTracking();
            idleUntil(() -> true);
        }
        // Waits for StatusId 7 before checking that none of the repeated requests opened another
        // screen.
        trackUntil(() -> CurrentOrder.orderData != null && CurrentOrder.orderData.StatusId == 7);
        // getNextStartedActivity is null only if nothing was started after the receipt was
        // consumed, which shows the receipt opened just once.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theOrderIsCancelledFromTheOrderPanelAndOrderedAgainFromThePickup() {
        // no car comes before the cancel
        server.stepMillis = 60000;
        // Waits until the pickup is known so its text can be compared after ordering again.
        idleUntil(() -> screen.findViewById(R.id.btn_order).isEnabled());
        String pickup = text(screen, R.id.txt_address);
        order(1);
        startedNext(ProgressDialogActivity.class);
        // Cancelling first asks for confirmation; nothing is cancelled until the dialog's result
        // arrives.
        screen.findViewById(R.id.btn_cancel_order).performClick();
        Intent dialog = startedNext(DialogYesNoActivity.class);
        // Feeds MSG_YES back as the dialog's result code, as if the user had confirmed.
        shadowOf(screen).receiveResult(dialog, DialogYesNoActivity.MSG_YES, new Intent());
        idleUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.RUNTIME);
        assertNull(CurrentOrder.orderData);
        assertEquals(View.GONE, screen.findViewById(R.id.order_info).getVisibility());

        // After the cancel, the order button opens a new confirmation, and CurrentOrder still
        // holds the same pickup.
        screen.findViewById(R.id.btn_order).performClick();
        startedNext(OrderConfirmationActivity.class);
        assertEquals(pickup, CurrentOrder.addressFrom.toOrderDetailsString());
    }

    private static Addr addr(String street, double lat, double lon) {
        // Fills in only the street and coordinates of a new Addr.
        Addr a = new Addr();
        a.setStreet(street);
        a.LAT = lat;
        a.LON = lon;
        return a;
    }

    /** Another client shares a CityCab ride from the user's street, from his own phone. */
    private void anotherClientSharesARide() throws IOException {
        // The second client registers and confirms with the code the server recorded for it, which
        // gives a separate account to sign in with.
        RestCommandMaker.register("rider", "Rider2024!", "+37120000002");
        RestCommandMaker.confirmRegistration("rider", server.lastCode("rider"));
        CreateSharedOrderRequest ride = new CreateSharedOrderRequest();
        // The sign-in reply is not passed to RestCommandParser, so the app keeps the session that
        // OrderTestBase signed in; only the other client's key is kept.
        ride.Key = RestCommandMaker.enterToSystem("rider", "Rider2024!", null, 247, null).Key;
        ride.Order = new RSOrderSimple();
        ride.Order.CompanyId = 1;
        // The ride starts at the user's fix, so the list requested near USER below finds it.
        ride.Order.ADDR_FROM = addr("Brivibas iela", USER.latitude, USER.longitude);
        ride.Order.ADDR_TO = addr("Lidostas iela", 56.9236, 23.9711);
        ride.Order.OrderTime = new Date();
        ride.SeatCount = 1;
        ride.PaymentType = 1;
        // Sent over a plain HttpURLConnection instead of RestCommandMaker, the way another phone
        // would send it.
        HttpURLConnection phone = (HttpURLConnection) new URL(XConfiguration.NETREST_URL).openConnection();
        phone.setDoOutput(true);
        // The ride is serialized to JSON, that string is wrapped in a RestShell, and the shell's
        // JSON is written as UTF-8 bytes.
        phone.getOutputStream().write(new Gson().toJson(new RestShell(new Gson().toJson(ride))).getBytes(StandardCharsets.UTF_8));
        // A 200 only shows that the HTTP exchange succeeded; the ride itself is found later
        // through getRsoList.
        assertEquals(200, phone.getResponseCode());
    }

    @Test
    public void aRideJoinedFromTheMenuIsPickedUpAndTracked() throws IOException {
        // the ride waits for its start until the join is done
        server.stepMillis = 60000;
        anotherClientSharesARide();
        screen.findViewById(R.id.btn_menu).performClick();
        // The menu stays open while the join is made directly through RestCommandMaker, in place
        // of the join screen.
        Intent menu = startedNext(MainMenuRegisteredActivity.class);
        // the join screen's request for the ride that the list shows; the menu then closes
        GetRsoListRequest near = new GetRsoListRequest();
        near.LAT = USER.latitude;
        near.LON = USER.longitude;
        JoinRsoRequest join = new JoinRsoRequest();
        // Joins the first ride that the list returns near USER.
        join.OrderSharedId = RestCommandMaker.getRsoList(near).Orders.get(0).SharedOrderId;
        join.SeatCount = 1;
        join.PaymentType = 1;
        // ErrorCode 0 is the code that ResponseStatusTest maps to the common OK text.
        assertEquals(0, RestCommandMaker.joinRso(join).ErrorCode);
        // The menu comes back with RESULT_CANCELED; after that the screen is expected to have
        // started the progress dialog and to be in ORDER_CREATED.
        shadowOf(screen).receiveResult(menu, Activity.RESULT_CANCELED, null);

        startedNext(ProgressDialogActivity.class);
        assertEquals(ProgramState.ORDER_CREATED, XConfiguration.PROGRAM_STATE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_info).getVisibility());
        // The server is sped up only now, so the joined ride runs to its end within the tracking
        // loop.
        server.stepMillis = 100;
        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.RUNTIME);
        startedNext(EndOfTripReceiptActivity.class);
    }

    @Test
    public void aNewMainScreenDuringARideKeepsTheRide() throws Exception {
        // a tap on the ride's notification reaches the running screen
        ActivityInfo entry = screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0);
        // With singleTop launch mode, an intent for this activity reaches the instance already at
        // the top of the task instead of creating a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, entry.launchMode);
        // A one-second step keeps the order running while the second screen is built.
        server.stepMillis = 1000;
        order(1);

        // the app is started again during the ride
        screen = Robolectric.buildActivity(DranoDorActivity.class).setup().get();
        // The new instance picks the running order up and leaves RUNTIME.
        idleUntil(() -> XConfiguration.PROGRAM_STATE != ProgramState.RUNTIME);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_info).getVisibility());
        assertEquals(CurrentOrder.getOrderStateMessage(screen), text(screen, R.id.txt_order_status));
        // Tracking from the new instance still advances the same order.
        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.CAR_ASSIGNED);
    }

    @Test
    public void companyPagesTheSystemRecreatesShowTheirCompanyAndTakeATap() {
        // the screen is rotated: the system recreates it and its pages
        screen = Robolectric.buildActivity(DranoDorActivity.class).setup().recreate().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        // Waits for both pages, then finds the one to tap by the name it shows rather than by its
        // index.
        idleUntil(() -> pager.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.txt_name)).getText().toString().equals("GREENLINE")) {
                page.findViewById(R.id.layout_comp_container).performClick();
            }
        }
        // A tap on a restored page must still reach CompanyManager and make company 2 the default.
        assertEquals(2, CompanyManager.getDefaultCompany().getId());
    }

    @Test
    public void theMainScreenIsInTheLanguageChosenInTheSettings() {
        // The saved locale applies only to screens created afterwards, so a new instance is built
        // to read the button.
        LocaleManager.setNewLocale(screen, "lv");
        DranoDorActivity latvian = Robolectric.buildActivity(DranoDorActivity.class).create().get();
        // Compares against a literal Latvian string rather than a resource, so the check fails if
        // the locale was not applied.
        assertEquals("Pasūtīt taksi", text(latvian, R.id.btn_order));
    }

    private Object userIcon() {
        // Scans the recorded markers, skipping removed ones, for the one at USER and returns its
        // icon, or null if there is none.
        for (RecordingMap.MarkerRecord marker : map.markers) {
            if (!marker.removed && USER.equals(marker.position)) return marker.icon;
        }
        return null;
    }

    @Test
    public void theCameraGoesToTheFirstFixAndTheUserIsShownWithTheWaitingTime() {
        // The camera went to the first fix, delivered in openMainScreen.
        assertEquals(USER, map.camera);
        // the nearest CityCab car is a minute away
        idleUntil(() -> Integer.valueOf(R.drawable.ic_1109).equals(userIcon()));
        LatLng moved = new LatLng(56.9520, 24.1140);
        fix(moved);
        // A later fix moves the user marker but leaves the camera where it was.
        assertEquals(USER, map.camera);
        assertTrue(map.shownMarkers().contains(moved));
    }

    @Test
    public void aDestinationIsPickedOnTheMap() {
        idleUntil(() -> screen.findViewById(R.id.btn_order).isEnabled());
        screen.findViewById(R.id.btn_order).performClick();
        Intent confirmation = startedNext(OrderConfirmationActivity.class);
        LatLng airport = new LatLng(56.9236, 23.9711);
        // Returns RESULT_SELECT_DEST with a point to center on, as the confirmation screen does
        // when its destination row is tapped.
        shadowOf(screen).receiveResult(confirmation, OrderConfirmationActivity.RESULT_SELECT_DEST,
                new Intent().putExtra(OrderConfirmationActivity.EXTRA_COORDS_TO_CENTER, airport));
        // The screen enters pick mode: the pick layout shows and the camera centers on the given
        // point.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_pick).getVisibility());
        assertEquals(airport, map.camera);

        // Confirming reopens order confirmation with the point as manualDestination and an address
        // found for it.
        screen.findViewById(R.id.btn_pick_confirm).performClick();
        startedNext(OrderConfirmationActivity.class);
        assertEquals(airport, CurrentOrder.manualDestination);
        assertTrue(CurrentOrder.addressTo.toOrderDetailsString().length() > 0);
        // Picking a destination leaves manualLocation unset.
        assertNull(CurrentOrder.manualLocation);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_pick).getVisibility());
    }

    @Test
    public void signingOutInTheMenuLeadsToSignIn() {
        screen.findViewById(R.id.btn_menu).performClick();
        Intent menu = startedNext(MainMenuRegisteredActivity.class);
        // RESULT_SIGNED_OUT from the menu opens the authorization screen, finishes this one and
        // resets the state to NONE.
        shadowOf(screen).receiveResult(menu, MainMenuRegisteredActivity.RESULT_SIGNED_OUT, null);
        startedNext(AuthorizationActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(ProgramState.NONE, XConfiguration.PROGRAM_STATE);
    }

    @Test
    public void anExpiredSessionLeadsBackToSignIn() {
        // Ends the session at the server while the app still holds its key.
        assertTrue(RestCommandMaker.signOut().isSuccess());
        // Sets ORDER_CREATED directly so the test can check that the state is left once the
        // session has expired.
        XConfiguration.PROGRAM_STATE = ProgramState.ORDER_CREATED;
        // The tracking reply for the ended session opens EntranceActivity with the ec_common_665
        // text as its error message and finishes this screen.
        RestCommandMaker.orderTracking();
        Intent entrance = startedNext(EntranceActivity.class);
        assertEquals(screen.getString(R.string.ec_common_665), entrance.getStringExtra(EntranceActivity.ARG_ERRMSG));
        assertTrue(screen.isFinishing());
        assertFalse(XConfiguration.PROGRAM_STATE == ProgramState.ORDER_CREATED);
    }
}
