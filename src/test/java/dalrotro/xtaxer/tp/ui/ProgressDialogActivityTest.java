/*
 * Tests the waiting screen shown while an order runs, both for a normal order and for a shared
 * ride. waiting() first brings the app into the state in which the main screen opens this screen,
 * then opens it with the "$msg" extra. confirm() taps the screen's single action button, answers
 * the yes/no question with result 1 and returns the question text. Each test creates its order at
 * the server before calling waiting(), so the tracking reply describes that order.
 */
package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.rso.CreateSharedOrderRequest;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.RSOrderSimple;
import com.dranodor.core.preferences.XConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.DialogYesNoActivity;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogActivityTest extends OrderTestBase {

    /** The waiting screen as the main screen opens it once the order runs and is tracked. */
    private ProgressDialogActivity waiting() {
        XConfiguration.PROGRAM_STATE = 4;
        // The tracking request is answered asynchronously; its event is awaited so that the reply
        // has been handled before the screen opens.
        RestCommandMaker.orderTracking();
        awaitEvent(RestCommandParser.MSG_ORDER_TRACKING);
        Bundle b = new Bundle();
        b.putString("$msg", "Looking for a car");
        return open(ProgressDialogActivity.class, b);
    }

    /** Cancel or leave, then Yes; returns the question asked. */
    private static String confirm(ProgressDialogActivity screen) {
        screen.findViewById(R.id.btn_cancel_order).performClick();
        Intent question = started(screen, DialogYesNoActivity.class);
        // The question is answered with result code 1 and no data, which this helper uses as Yes.
        // The same intent is passed back so the result matches the request.
        shadowOf(screen).receiveResult(question, 1, null);
        return question.getStringExtra("$info");
    }

    @Test
    public void confirmedCancelCancelsTheOrderAtTheServer() {
        createOrder(1, 1);
        ProgressDialogActivity screen = waiting();
        assertEquals("Looking for a car", text(screen, R.id.txt_msg));
        assertEquals(string(R.string.btn_cancel_order), text(screen, R.id.btn_cancel_order));
        // For a normal order the button cancels it. Both the question text and the server's cancel
        // event confirm which path ran.
        assertEquals(string(R.string.txt_cancel_description), confirm(screen));
        awaitEvent(RestCommandParser.MSG_ORDER_CANCEL);
    }

    @Test
    public void confirmedLeaveTakesTheClientOutOfTheSharedRide() {
        CreateSharedOrderRequest ride = new CreateSharedOrderRequest();
        ride.Order = new RSOrderSimple();
        ride.Order.CompanyId = 1;
        ride.Order.ADDR_FROM = new Addr();
        ride.Order.ADDR_TO = new Addr();
        ride.Order.OrderTime = new Date();
        ride.SeatCount = 1;
        ride.PaymentType = 1;
        assertTrue(RestCommandMaker.createRso(ride).isSuccess());
        ProgressDialogActivity screen = waiting();
        // For a shared ride the same button becomes Leave and asks a different question.
        assertEquals(string(R.string.btn_leave_rso), text(screen, R.id.btn_cancel_order));
        assertEquals(string(R.string.msg_wanna_leave_rso), confirm(screen));
        // Leaving is checked at the server: tracking stops returning order data once the client is
        // out of the ride.
        idleUntil(() -> RestCommandMaker.orderTrackingWithResult().OrderData == null);
        assertNull(RestCommandMaker.orderTrackingWithResult().OrderData);
    }
}
