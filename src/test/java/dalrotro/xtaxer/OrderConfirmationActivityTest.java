/*
 * Exercises OrderConfirmationActivity in the session that OrderTestBase signs in, with a pickup
 * draft placed in CurrentOrder before each test. Tests open the screen with open and act through
 * taps, pager moves and results fed back with receiveResult. They then read its views, the next
 * started activity, the result it finishes with and CurrentOrder. Pricing, card checks and order
 * creation go through the server, so their outcomes are awaited with idleUntil or awaitEvent
 * instead of being read at once.
 */
package dalrotro.xtaxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.FIND_ADDRESS;
import com.dranodor.core.utils.CurrentOrder;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import dalrotro.xtaxer.ui.AddressAutoCompleteActivity;
import dalrotro.xtaxer.ui.DialogYesNoActivity;
import dalrotro.xtaxer.ui.PaymentPreSelectionActivity;
import dalrotro.xtaxer.ui.TimePicker2Activity;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmationActivityTest extends OrderTestBase {

    /**
     * Builds an address with city, street, house and coordinates; one test passes 0, 0 to get a
     * pickup without a position.
     */
    private static Addr addr(String street, String home, double lat, double lon) {
        Addr a = new Addr();
        a.setCity("Riga");
        a.setStreet(street);
        a.setHome(home);
        a.LAT = lat;
        a.LON = lon;
        return a;
    }

    /** The draft the main screen leaves in CurrentOrder: its pickup address, here with a destination. */
    @Before
    public void draft() {
        // JUnit runs the superclass's signIn first, which cleared CurrentOrder, so each test
        // starts from this pickup alone.
        CurrentOrder.addressFrom = addr("Brivibas iela", "1", 56.9512, 24.1134);
    }

    private void withDestination() {
        CurrentOrder.addressTo = addr("Kalku iela", "5", 56.9482, 24.1096);
        // The same coordinates go into manualDestination, which the destination-row test expects
        // back as the point to center on.
        CurrentOrder.manualDestination = new LatLng(56.9482, 24.1096);
    }

    private static String price(Activity oc) {
        // The price arrives asynchronously, so the field is awaited until it is not empty; a
        // screen that never prices times out here.
        idleUntil(() -> !text(oc, R.id.txt_est_price).isEmpty());
        return text(oc, R.id.txt_est_price);
    }

    @Test
    public void priceOfTheRideIsShownOnlyWithADestination() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        // Drains the looper so any price work can finish before the field is checked to be empty
        // without a destination.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", text(oc, R.id.txt_est_price));

        withDestination();
        // A second screen is opened, so it is created with the destination already in
        // CurrentOrder.
        oc = open(OrderConfirmationActivity.class, null);
        // The price must be digits, a dot, exactly two decimals and EUR, such as 4.50 EUR; the
        // message argument shows the actual text on failure.
        assertTrue(price(oc), price(oc).matches("\\d+\\.\\d\\d EUR"));
    }

    @Test
    public void pickupWithoutCoordinatesCannotBePriced() {
        // A pickup with zero latitude and longitude makes the price field show the error text
        // instead of an amount.
        CurrentOrder.addressFrom = addr("Brivibas iela", "1", 0, 0);
        withDestination();
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        assertEquals(string(R.string.msg_err_cant_calc_price), price(oc));
    }

    @Test
    public void swipingToACompanyWithoutRideShareMakesItDefaultAndHidesRideShare() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        // The rideshare row is visible for the company shown first.
        assertEquals(View.VISIBLE, oc.findViewById(R.id.layout_rideshare).getVisibility());
        ViewPager pager = oc.findViewById(R.id.pager);
        // With two pages, 1 minus the current index always selects the other page: 0 gives 1 and 1
        // gives 0.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        // The swipe alone makes company 2 both the default and the order's company, hides
        // rideshare and puts the generic payment label back.
        assertEquals(2, CompanyManager.getDefaultCompany().getId());
        assertEquals(2, CurrentOrder.companyId);
        assertEquals(View.GONE, oc.findViewById(R.id.layout_rideshare).getVisibility());
        assertEquals(string(R.string.label_pay), text(oc, R.id.txt_payment_method));
    }

    /** Taps GreenLine's page, found by the name it shows. */
    private static ViewPager tapGreenLinePage(OrderConfirmationActivity oc) {
        ViewPager pager = oc.findViewById(R.id.pager);
        // Pages are created asynchronously, so both are awaited; they are then matched by the name
        // they show, not by index.
        idleUntil(() -> pager.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            if (((android.widget.TextView) page.findViewById(R.id.txt_name)).getText().toString().equals("GREENLINE")) {
                page.findViewById(R.id.layout_comp_container).performClick();
            }
        }
        // The tap reaches CurrentOrder only after a broadcast is handled, so the test waits for
        // companyId to change.
        idleUntil(() -> CurrentOrder.companyId == 2);
        return pager;
    }

    @Test
    public void tappingACompanyPageMakesItDefaultThroughTheRefreshBroadcast() {
        ViewPager pager = tapGreenLinePage(open(OrderConfirmationActivity.class, null));
        assertEquals(2, CompanyManager.getDefaultCompany().getId());
        // The pager's current page must also be the tapped company, looked up through the
        // adapter's position mapping.
        assertEquals(2, ((dalrotro.xtaxer.ui.pager.CompanyFragmentPriceAdapter) pager.getAdapter())
                .getCompanyByPosition(pager.getCurrentItem()).getId());
    }

    @Test
    public void companyPagesTheSystemRecreatesShowTheirCompanyAndTakeATap() {
        // the screen is rotated: the system recreates it and its pages
        tapGreenLinePage(Robolectric.buildActivity(OrderConfirmationActivity.class).setup().recreate().get());
        assertEquals(2, CompanyManager.getDefaultCompany().getId());
    }

    @Test
    public void tappingTheRowsHandsPickingToTheMap() {
        withDestination();
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        // Tapping the destination row finishes the screen with RESULT_SELECT_DEST and the manual
        // destination as the point to center on.
        tap(oc, R.id.layout_to);
        assertTrue(oc.isFinishing());
        assertEquals(OrderConfirmationActivity.RESULT_SELECT_DEST, shadowOf(oc).getResultCode());
        assertEquals(CurrentOrder.manualDestination, shadowOf(oc).getResultIntent().getParcelableExtra("$coordstocenter"));

        oc = open(OrderConfirmationActivity.class, null);
        // The pickup row gives RESULT_SELECT_LOC centered on the pickup's coordinates, and the
        // destination in CurrentOrder is kept.
        tap(oc, R.id.layout_from);
        assertEquals(OrderConfirmationActivity.RESULT_SELECT_LOC, shadowOf(oc).getResultCode());
        assertEquals(new LatLng(56.9512, 24.1134), shadowOf(oc).getResultIntent().getParcelableExtra("$coordstocenter"));
        assertEquals("Kalku iela", CurrentOrder.addressTo.getStreet());
    }

    @Test
    public void searchedDestinationBecomesTheDestinationAndIsPriced() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        // The edit icon opens address search; its answer comes back as a FIND_ADDRESS under the
        // $address extra.
        tap(oc, R.id.ic_edit_to);
        Intent search = started(oc, AddressAutoCompleteActivity.class);
        FIND_ADDRESS found = new FIND_ADDRESS();
        found.CITY = "Riga";
        found.STREET = "Elizabetes iela";
        found.BUILDING = "10";
        found.LAT = 56.9563;
        found.LON = 24.1096;
        shadowOf(oc).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("$address", found));
        assertTrue(text(oc, R.id.txt_address_to).contains("Elizabetes iela"));
        assertTrue(price(oc), price(oc).matches("\\d+\\.\\d\\d EUR"));
    }

    @Test
    public void pickedTimeIsShownAndCancelMeansNow() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        // Moves the clock past the screen's one-second double-tap guard before the handler is
        // called directly.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // Calls the click handler directly with a null view.
        oc.click_btnChooseTime(null);
        Intent picker = started(oc, TimePicker2Activity.class);
        Calendar c = Calendar.getInstance();
        c.set(2030, Calendar.MARCH, 4, 10, 30);
        // A date returned under $datetime is shown as year-month-day hour:minute.
        shadowOf(oc).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("$datetime", c.getTime()));
        assertEquals("2030-03-04 10:30", text(oc, R.id.txt_time_chooser));

        // A cancelled picker resets the time row to the text of txt_now.
        shadowOf(oc).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.txt_now), text(oc, R.id.txt_time_chooser));
    }

    private Intent choosePayment(OrderConfirmationActivity oc) {
        tap(oc, R.id.layout_payment);
        Intent choice = started(oc, PaymentPreSelectionActivity.class);
        // The payment choice is opened for company 1, sent as a long extra; 0 would mean the extra
        // is missing.
        assertEquals(1, choice.getLongExtra("$companyId", 0));
        return choice;
    }

    @Test
    public void clientCardIsCheckedByTheServerBeforeItIsShown() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        Intent choice = choosePayment(oc);
        // Method 3 with a card number makes the screen ask the server to check the card, so the
        // number shows only after the reply, hence idleUntil.
        shadowOf(oc).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("$paymethod", 3).putExtra("$clientcard", "7001000100"));
        idleUntil(() -> text(oc, R.id.txt_payment_method).equals("7001000100"));

        // Picking method 1 afterwards shows the cash label at once, with no server check.
        shadowOf(oc).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("$paymethod", 1));
        assertEquals(string(R.string.label_payment_cash), text(oc, R.id.txt_payment_method));
    }

    @Test
    public void cardTheServerRejectsIsDroppedWithItsReason() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        Intent choice = choosePayment(oc);
        // The server rejects this number: its ec_card_validation_01 text is shown in the error
        // dialog, and the payment label falls back to the generic one.
        shadowOf(oc).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("$paymethod", 3).putExtra("$clientcard", "9999"));
        assertEquals(string(com.dranodor.core.R.string.ec_card_validation_01), errorShown(oc));
        assertEquals(string(R.string.label_pay), text(oc, R.id.txt_payment_method));
    }

    @Test
    public void rideShareSeatsStayBetweenOneAndTheMaximum() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        // Switching rideshare on starts at one seat of three and sets the destination hint.
        oc.findViewById(R.id.sw_rideshare).performClick();
        assertEquals("1/3", text(oc, R.id.txt_slots));
        assertEquals(string(R.string.hint_destination), ((android.widget.TextView) oc.findViewById(R.id.txt_address_to)).getHint().toString());
        // Three add taps from 1/3 would reach 4, but the count stops at 3; one remove then gives
        // 2/3.
        for (int i = 0; i < 3; i++) oc.findViewById(R.id.ic_add_rso_slot).performClick();
        assertEquals("3/3", text(oc, R.id.txt_slots));
        oc.findViewById(R.id.ic_add_remove_slot).performClick();
        assertEquals("2/3", text(oc, R.id.txt_slots));
        // Switching rideshare off clears the seat text and hides the seat row.
        oc.findViewById(R.id.sw_rideshare).performClick();
        assertEquals("", text(oc, R.id.txt_slots));
        assertEquals(View.GONE, oc.findViewById(R.id.layout_slots).getVisibility());
    }

    /** Order, confirm with Yes; returns the confirmation text. */
    private String orderAndConfirm(OrderConfirmationActivity oc) {
        tap(oc, R.id.btn_mko);
        Intent question = started(oc, DialogYesNoActivity.class);
        // Feeds result code 1 back as the dialog's answer, which this helper treats as Yes.
        shadowOf(oc).receiveResult(question, 1, null);
        // The question's text is read from the dialog intent's $info extra.
        return question.getStringExtra("$info");
    }

    @Test
    public void confirmedOrderIsCreatedAtTheServerAndTheScreenCloses() {
        withDestination();
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        assertEquals(string(R.string.msg_order_confirm), orderAndConfirm(oc));
        // The screen finishes after the server's reply, and the parser posts MSG_ORDER_CREATED to
        // the handler that OrderTestBase records.
        idleUntil(oc::isFinishing);
        awaitEvent(RestCommandParser.MSG_ORDER_CREATED);
        // A created order clears the pickup from CurrentOrder.
        assertNull(CurrentOrder.addressFrom);

        // a second order while the first runs: the server's reason is shown and the screen stays
        CurrentOrder.addressFrom = addr("Brivibas iela", "1", 56.9512, 24.1134);
        OrderConfirmationActivity again = open(OrderConfirmationActivity.class, null);
        orderAndConfirm(again);
        // The server refuses a second order while the first is running; its ec_create_order_02
        // text is shown, and the screen stays open.
        assertEquals(string(com.dranodor.core.R.string.ec_create_order_02), errorShown(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void rideShareNeedsADestination() {
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        oc.findViewById(R.id.sw_rideshare).performClick();
        // Ordering a rideshare without a destination opens the error dialog with
        // msg_rso_no_destination.
        tap(oc, R.id.btn_mko);
        assertEquals(string(R.string.msg_rso_no_destination), errorShown(oc));
    }

    @Test
    public void rideShareWithDestinationAndClientCardIsCreated() {
        withDestination();
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        oc.findViewById(R.id.sw_rideshare).performClick();
        oc.findViewById(R.id.ic_add_rso_slot).performClick();
        // One add tap gives two seats; the confirmation text is formatted with 2 and 15 as its
        // arguments.
        assertEquals(string(R.string.msg_rso_order_confirm, 2, 15), orderAndConfirm(oc));
        // MSG_RSO_CREATED is awaited before the screen is checked to finish.
        awaitEvent(RestCommandParser.MSG_RSO_CREATED);
        idleUntil(oc::isFinishing);
    }

    @Test
    public void backDropsTheDraft() {
        withDestination();
        OrderConfirmationActivity oc = open(OrderConfirmationActivity.class, null);
        // Cancel ends with RESULT_CANCELED and drops the destination and the manual destination
        // from the draft.
        oc.click_btnCancel(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(oc).getResultCode());
        assertNull(CurrentOrder.addressTo);
        assertNull(CurrentOrder.manualDestination);
    }
}
