/*
 * Covers ride sharing against the test server. Before each test, the signed-in client creates a
 * shared ride for company 1 with one seat taken, and the device location is fixed near its start,
 * so a nearby search finds exactly that ride. The tests list it and join it, join it as a second
 * client, or are refused. They check both the screens' results and the seat count read back from
 * the server through getRsoList.
 */
package dalrotro.xtaxer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranodor.core.navigation.CurrentLocation;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderRequest;
import com.dranodor.core.netrest.commands.rso.GetRsoListRequest;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.R;

@RunWith(RobolectricTestRunner.class)
public class RideShareTest extends OrderTestBase {

    private static Addr addr(String street, double lat, double lon) {
        Addr a = new Addr();
        a.setCity("Riga");
        a.setStreet(street);
        a.setHome("1");
        a.LAT = lat;
        a.LON = lon;
        return a;
    }

    /** The sample client shares a CityCab ride for one seat of four; the user is near its start. */
    @Before
    public void sharedRide() {
        CreateSharedOrderRequest ride = new CreateSharedOrderRequest();
        ride.Order = new RSOrderSimple();
        ride.Order.CompanyId = 1;
        ride.Order.ADDR_FROM = addr("Brivibas iela", 56.9512, 24.1134);
        ride.Order.ADDR_TO = addr("Lidostas iela", 56.9236, 23.9711);
        ride.Order.OrderTime = new Date();
        ride.SeatCount = 1;
        ride.PaymentType = 1;
        // createRso returns its reply directly, so the ride exists on the server before any screen
        // opens. Asserting isSuccess stops a failed setup here instead of letting it surface later
        // as an empty list.
        assertTrue(RestCommandMaker.createRso(ride).isSuccess());
        CurrentLocation.setManualLocation(new LatLng(56.9500, 24.1100));
    }

    /** A second client, registered and confirmed with the code the server sent, signs in. */
    private void signInAsRider() {
        signInAsNewClient(server);
        // Idles until the profile has no client cards for company 1, so the tests that rely on
        // this account having none see that state.
        idleUntil(() -> !com.dranodor.core.preferences.CTProfile.hasClientCardsForCompany(1));
    }

    private static RSOrderSimple nearestRide() {
        GetRsoListRequest near = new GetRsoListRequest();
        // Searches around the same point as the manual location and takes the first order, so it
        // assumes the search returns at least one.
        near.LAT = 56.95;
        near.LON = 24.11;
        return RestCommandMaker.getRsoList(near).Orders.get(0);
    }

    @Test
    public void nearbyRidesAreListedAndOneCanBeJoinedOrANewOneCreated() {
        RideSharingOrdersActivity list = open(RideSharingOrdersActivity.class, null);
        ListView rides = list.findViewById(R.id.list_orders);
        // The adapter fills asynchronously, so the test idles until it holds the one ride.
        // populateItems then creates the row views that the text lookups read.
        idleUntil(() -> rides.getAdapter().getCount() == 1);
        shadowOf(rides).populateItems();
        assertTrue(text(list, R.id.txt_location).contains("Brivibas iela"));
        assertTrue(text(list, R.id.txt_destination).contains("Lidostas iela"));
        assertEquals("CityCab", text(list, R.id.txt_company));
        // Places read taken/total: the ride was created with one of its four seats taken.
        assertEquals("1/4", text(list, R.id.txt_places));
        assertEquals(R.drawable.ic_rso_add_active, shadowOf(((ImageView) list.findViewById(R.id.btn_add)).getDrawable()).getCreatedFromResId());

        shadowOf(rides).performItemClick(0);
        // Tapping the row starts the join screen with that order under $rsorder. A RESULT_OK from
        // the join screen becomes the list's own result.
        Intent join = started(list, JoinRideShareActivity.class);
        assertEquals("Brivibas iela", ((RSOrderSimple) join.getSerializableExtra("$rsorder")).ADDR_FROM.getStreet());
        shadowOf(list).receiveResult(join, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        list = open(RideSharingOrdersActivity.class, null);
        // A fresh list is opened because the first one has already set its result. The create
        // button ends this one with RESULT_CREATE instead.
        list.findViewById(R.id.btn_create_rso).performClick();
        assertEquals(RideSharingOrdersActivity.RESULT_CREATE, shadowOf(list).getResultCode());
    }

    private static JoinRideShareActivity joinScreen(RSOrderSimple ride) {
        Bundle b = new Bundle();
        b.putSerializable("$rsorder", ride);
        return open(JoinRideShareActivity.class, b);
    }

    /** Join, then Yes in the confirmation. */
    private static void join(JoinRideShareActivity screen) {
        screen.findViewById(R.id.btn_join).performClick();
        Intent question = started(screen, DialogYesNoActivity.class);
        assertEquals(string(R.string.msg_rso_join_confirm), question.getStringExtra("$info"));
        // RESULT_FIRST_USER is the Yes answer, and the screen sends the join request once it
        // receives it.
        shadowOf(screen).receiveResult(question, Activity.RESULT_FIRST_USER, null);
    }

    @Test
    public void anotherClientJoinsWithTheSeatsThatAreFree() {
        signInAsRider();
        RSOrderSimple ride = nearestRide();
        JoinRideShareActivity screen = joinScreen(ride);
        assertEquals(string(R.string.txt_now), text(screen, R.id.txt_time_chooser));
        // The slot label shows the seats to join in parentheses and the total after joining: one
        // requested plus one taken gives (1) 2/4. Three more taps stop at the three free seats,
        // giving (3) 4/4 rather than five of four.
        assertEquals("(1) 2/4", text(screen, R.id.txt_slots));
        for (int i = 0; i < 3; i++) screen.findViewById(R.id.ic_add_rso_slot).performClick();
        assertEquals("(3) 4/4", text(screen, R.id.txt_slots));
        tap(screen, R.id.layout_payment);
        Intent pay = started(screen, PaymentPreSelectionActivity.class);
        // Cash comes back from the pre-selection screen as $paymethod 1.
        shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("$paymethod", 1));
        assertEquals(string(R.string.label_payment_cash), text(screen, R.id.txt_payment_method));

        join(screen);
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The server's count confirms the join: one seat taken at creation plus three joined makes
        // four.
        assertEquals(4, nearestRide().UsedSeatCount);
    }

    @Test
    public void clientWithoutACardOfTheCompanyOrABankCardCannotCreateARideShare() {
        signInAsRider();
        // The addresses go into CurrentOrder because the confirmation screen is opened with no
        // extras.
        com.dranodor.core.utils.CurrentOrder.addressFrom = addr("Brivibas iela", 56.9512, 24.1134);
        com.dranodor.core.utils.CurrentOrder.addressTo = addr("Lidostas iela", 56.9236, 23.9711);
        dalrotro.xtaxer.OrderConfirmationActivity oc = open(dalrotro.xtaxer.OrderConfirmationActivity.class, null);
        oc.findViewById(R.id.sw_rideshare).performClick();
        // With the rideshare switch on, the order is refused because this new client has neither a
        // company-1 client card, as awaited in signInAsRider, nor a bank card.
        tap(oc, R.id.btn_mko);
        assertEquals(string(R.string.msg_rso_no_cards), errorShown(oc));
    }

    @Test
    public void joinTheServerRefusesShowsItsReasonAndCloses() {
        // No second client signs in here, so the session that created the ride tries to join it.
        // The server refuses, and the screen shows the ec_join_rso_05 text and closes with
        // RESULT_CANCELED.
        JoinRideShareActivity screen = joinScreen(nearestRide());
        join(screen);
        assertEquals(string(com.dranodor.core.R.string.ec_join_rso_05), errorShown(screen));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
