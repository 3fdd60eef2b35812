package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.CreateOrderRequest;
import com.dranodor.core.netrest.commands.EntranceToSystemResponse;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.PositionTrck;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.CTProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.utils.ResourceManager;
import standin.DispatchServer;

/** The stand-in server and a signed-in demo user, set up the way EntranceActivity does it. */
public abstract class StandInSession {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected DispatchServer server;

    @Before
    public void startServer() {
        server = DispatchServer.startForApp(0);
        server.stepMillis = 40;
        AppPaths.setAppDataDir(folder.getRoot().getAbsolutePath());
        ResourceManager.setAppDataDir(folder.getRoot().getAbsolutePath(), "dalrotro.xtaxer");
        // as in a freshly started app
        CTProfile.currentPhoto = null;
        CTProfile.Orders = new ArrayList<>();
        EntranceToSystemResponse entrance = RestCommandMaker.enterToSystem("demo", "demo2024", null, 247, null);
        // Sign-in has to succeed with error code 0. Its reply is then handed to RestCommandParser
        // as the app does, and only after that is the profile requested.
        assertEquals(0, entrance.ErrorCode);
        RestCommandParser.processEntranceToSystem(entrance);
        assertTrue(RestCommandMaker.requestProfile().isSuccess());
    }

    @After
    public void stopServer() {
        RestCommandParser.removeLocalHandler();
        server.stop();
    }

    /** Runs the main looper until the condition holds, while replies come in on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        OrderTestBase.idleUntil(condition);
    }

    /** The message of the dialog that shows next. */
    protected static String nextDialogMessage() {
        Dialog before = ShadowDialog.getLatestDialog();
        // The dialog showing before the call is remembered, so one already on screen does not
        // count. Waiting ends only on a different, non-null dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        // android.R.id.message is the message view of a standard AlertDialog; a dialog without it
        // makes this line throw.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Orders a cab from Brivibas iela 1 to Kalku iela 5 and lets the ride run to its end. */
    protected static void rideToTheEnd() throws InterruptedException {
        CreateOrderRequest order = new CreateOrderRequest();
        order.CompanyId = 1;
        order.POS = new PositionTrck(56.9512, 24.1134);
        order.POS_TO = new PositionTrck(56.9482, 24.1096);
        assertEquals(0, RestCommandMaker.createOrder(order).ErrorCode);
        Thread.sleep(250);
        RestCommandMaker.orderTrackingWithResult();
    }
}
