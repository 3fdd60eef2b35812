package dalrotro.xtaxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.dranodor.core.navigation.TrackingTimer;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.CurrentOrder;
import com.dranodor.core.utils.ProgramState;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import dalrotro.xtaxer.tp.ui.MainMenuRegisteredActivity;
import dalrotro.xtaxer.tp.ui.ProgressDialogActivity;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.ui.EndOfTripReceiptActivity;
import dalrotro.xtaxer.ui.ReceiptActivity;
import dalrotro.xtaxer.ui.auth.AuthorizationActivity;
import dalrotro.xtaxer.ui.auth.EntranceActivity;
import standin.RecordingMap;

/** The main screen as the host runs it: a map handed to onMapReady and a location fix from the device. */
@RunWith(RobolectricTestRunner.class)
public class DranoDorActivityTest extends OrderTestBase {

    private DranoDorActivity screen;
    private RecordingMap map;

    @Before
    public void openMainScreen() {
        server.stepMillis = 100;
        ActivityController<DranoDorActivity> controller = Robolectric.buildActivity(DranoDorActivity.class).create();
        screen = controller.get();
        map = new RecordingMap();
        screen.onMapReady(map.map);
        Location fix = new Location("gps");
        fix.setLatitude(56.9512);
        fix.setLongitude(24.1134);
        screen.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // resuming starts the tracking timer, whose first pass goes out at once
        controller.start().resume();
    }

    @After
    public void stopTimer() {
        TrackingTimer.stopTimer();
    }

    /** Orders a ride from the pickup fix, and waits until the screen knows of it. */
    private void order(int paymentType) {
        createOrder(1, paymentType);
        idleUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.ORDER_CREATED);
    }

    /** Runs the timer's order-tracking passes until the condition holds. */
    private void trackUntil(java.util.function.BooleanSupplier condition) {
        TrackingTimer.stopTimer();
        idleUntil(() -> {
            RestCommandMaker.orderTracking();
            return condition.getAsBoolean();
        });
    }

    private Intent startedNext(Class<?> screenClass) {
        return started(screen, screenClass);
    }

    @Test
    public void carsAndThePickupAddressAreShown() {
        idleUntil(() -> map.shownMarkers().size() >= 4);
        idleUntil(() -> CurrentOrder.addressFrom != null);
        assertEquals(CurrentOrder.addressFrom.toOrderDetailsString(), text(screen, R.id.txt_address));
        assertTrue(screen.findViewById(R.id.btn_order).isEnabled());
        assertEquals(ProgramState.RUNTIME, XConfiguration.PROGRAM_STATE);
    }

    @Test
    public void anOrderIsTrackedToTheEndOfTripWithItsReceipt() {
        idleUntil(() -> !map.shownMarkers().isEmpty());
        order(1);
        assertTrue(map.shownMarkers().isEmpty());
        startedNext(ProgressDialogActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_info).getVisibility());

        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.CAR_ASSIGNED);
        assertEquals(CurrentOrder.getOrderStateMessage(screen), text(screen, R.id.txt_order_status));
        assertEquals(1, map.shownMarkers().size());
        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.CLIENT_IN);

        trackUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.RUNTIME);
        startedNext(EndOfTripReceiptActivity.class);
        assertNull(CurrentOrder.orderData);
        assertTrue(map.shownMarkers().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.order_info).getVisibility());
    }

    @Test
    public void aPaymentDueOpensTheReceiptOnce() {
        order(2);
        startedNext(ProgressDialogActivity.class);
        trackUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        startedNext(ReceiptActivity.class);
        // the server keeps asking for the payment on every pass
        for (int i = 0; i < 3; i++) {
            RestCommandMaker.orderTracking();
            idleUntil(() -> true);
        }
        trackUntil(() -> CurrentOrder.orderData != null && CurrentOrder.orderData.StatusId == 7);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theOrderIsCancelledFromTheOrderPanel() {
        // no car comes before the cancel
        server.stepMillis = 60000;
        order(1);
        startedNext(ProgressDialogActivity.class);
        screen.findViewById(R.id.btn_cancel_order).performClick();
        Intent dialog = startedNext(DialogYesNoActivity.class);
        shadowOf(screen).receiveResult(dialog, DialogYesNoActivity.MSG_YES, new Intent());
        idleUntil(() -> XConfiguration.PROGRAM_STATE == ProgramState.RUNTIME);
        assertNull(CurrentOrder.orderData);
        assertEquals(View.GONE, screen.findViewById(R.id.order_info).getVisibility());
    }

    @Test
    public void aDestinationIsPickedOnTheMap() {
        idleUntil(() -> screen.findViewById(R.id.btn_order).isEnabled());
        screen.findViewById(R.id.btn_order).performClick();
        Intent confirmation = startedNext(OrderConfirmationActivity.class);
        LatLng airport = new LatLng(56.9236, 23.9711);
        shadowOf(screen).receiveResult(confirmation, OrderConfirmationActivity.RESULT_SELECT_DEST,
                new Intent().putExtra(OrderConfirmationActivity.EXTRA_COORDS_TO_CENTER, airport));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_pick).getVisibility());
        assertEquals(airport, map.camera);

        screen.findViewById(R.id.btn_pick_confirm).performClick();
        startedNext(OrderConfirmationActivity.class);
        assertEquals(airport, CurrentOrder.manualDestination);
        assertTrue(CurrentOrder.addressTo.toOrderDetailsString().length() > 0);
        assertNull(CurrentOrder.manualLocation);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_pick).getVisibility());
    }

    @Test
    public void signingOutInTheMenuLeadsToSignIn() {
        screen.findViewById(R.id.btn_menu).performClick();
        Intent menu = startedNext(MainMenuRegisteredActivity.class);
        shadowOf(screen).receiveResult(menu, MainMenuRegisteredActivity.RESULT_SIGNED_OUT, null);
        startedNext(AuthorizationActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(ProgramState.NONE, XConfiguration.PROGRAM_STATE);
    }

    @Test
    public void anExpiredSessionLeadsBackToSignIn() {
        assertTrue(RestCommandMaker.signOut().isSuccess());
        XConfiguration.PROGRAM_STATE = ProgramState.ORDER_CREATED;
        RestCommandMaker.orderTracking();
        Intent entrance = startedNext(EntranceActivity.class);
        assertEquals(screen.getString(R.string.ec_common_665), entrance.getStringExtra(EntranceActivity.ARG_ERRMSG));
        assertTrue(screen.isFinishing());
        assertFalse(XConfiguration.PROGRAM_STATE == ProgramState.ORDER_CREATED);
    }
}
