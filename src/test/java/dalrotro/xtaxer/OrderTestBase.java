/*
 * Shared setup for the activity tests. Before each test it starts DispatchServer, points app data
 * at a temporary folder and resets the program state and CurrentOrder. It then installs a handler
 * that copies every message RestCommandParser posts into events, signs a sample account in and
 * waits for its profile. After each test it drains late replies, detaches the handlers and stops
 * the server. Its helpers wait on the main looper, consume started activities in order, read texts
 * and create orders directly.
 */
package dalrotro.xtaxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.CreateOrderRequest;
import com.dranodor.core.network.structures.PositionTrck;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.CurrentOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DispatchServer;

/**
 * Signs the sample account in at the stand-in server as the entrance screen does, and records what
 * the parser hands to the main screen's handler.
 */
public abstract class OrderTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected DispatchServer server;
    /**
     * Holds copies of the posted messages, because the originals are recycled after they are
     * handled; awaitEvent removes each one it matches.
     */
    protected final List<Message> events = new ArrayList<>();

    @Before
    public void signIn() {
        server = DispatchServer.startForApp(0);
        // Points app data at this test's temporary folder, so files one test writes do not reach
        // the next.
        AppPaths.setAppDataDir(folder.getRoot().getAbsolutePath());
        XConfiguration.PROGRAM_STATE = 3;
        CurrentOrder.clear();
        // The handler runs on the main looper, so messages are recorded only when a test idles it.
        RestCommandParser.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(Message.obtain(msg));
            }
        });
        // The sign-in reply goes through the parser as the entrance screen passes it, so the app
        // holds the session for the requests that follow.
        RestCommandParser.processEntranceToSystem(RestCommandMaker.enterToSystem("demo", "demo2024", null, 247, null));
        RestCommandMaker.requestProfile();
        // Waits until the profile has client cards for company 1, which the card and rideshare
        // tests rely on.
        idleUntil(() -> com.dranodor.core.preferences.CTProfile.hasClientCardsForCompany(1));
    }

    @After
    public void stopServer() throws InterruptedException {
        // replies still on their way arrive while the server is up, not in the next test
        Thread.sleep(100);
        // Handles what arrived during the pause while the handler is still attached.
        shadowOf(Looper.getMainLooper()).idle();
        // Both handlers are detached before the server stops, so a late reply cannot reach a
        // finished test's list.
        RestCommandParser.setHandler(null);
        RestCommandParser.removeLocalHandler();
        server.stop();
    }

    /** A client who has just registered, confirmed with the code the server sent, signs in and loads the profile. */
    public static void signInAsNewClient(DispatchServer server) {
        RestCommandMaker.register("newbie", "Newbie2024", "+37120000003");
        RestCommandMaker.confirmRegistration("newbie", server.lastCode("newbie"));
        RestCommandParser.processEntranceToSystem(RestCommandMaker.enterToSystem("newbie", "Newbie2024", null, 247, null));
        assertTrue(RestCommandMaker.requestProfile().isSuccess());
    }

    /** Orders a ride of the company from Brivibas iela 1 to a nearby street, as the order screen sends it. */
    protected static void createOrder(int company, int paymentType) {
        CreateOrderRequest order = new CreateOrderRequest();
        order.CompanyId = company;
        order.PaymentType = paymentType;
        order.POS = new PositionTrck(56.9512, 24.1134);
        order.POS_TO = new PositionTrck(56.9482, 24.1096);
        order.Note = "";
        assertTrue(RestCommandMaker.createOrder(order).isSuccess());
    }

    /** Runs the main looper until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // Up to 500 rounds of idle, check and a 10 ms sleep, so about five seconds of sleeping
        // before it times out.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after idling, so one that already holds returns after
            // a single drain.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected Message awaitEvent(int what) {
        // A one-element array lets the lambda hand the found message out.
        Message[] found = new Message[1];
        idleUntil(() -> {
            for (Message m : events) {
                if (m.what == what) {
                    found[0] = m;
                    // Removing the match lets a later call await another message with the same
                    // what; returning at once avoids iterating on after the list has changed.
                    events.remove(m);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        // setup runs create, start, post-create, resume and visible, so the screen is ready to use
        // on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity started, which must be the given one. */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes each intent, so calls see the started screens in order;
        // the wait covers screens started from async replies.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Only the class name is compared; extras are left to the caller.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The text of the error dialog the activity opened next. */
    protected static String errorShown(Activity activity) {
        Intent intent = started(activity, dalrotro.xtaxer.ui.ErrorDialogActivity.class);
        String info = intent.getStringExtra("$info");
        assertNotNull(info);
        return info;
    }

    /** Taps a view after the double-tap guard's second has passed. */
    protected static void tap(Activity activity, int id) {
        // Advances the looper clock 1100 ms, just past the one-second guard, so taps in a row are
        // not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id, Object... args) {
        // Formats the string resource with the given arguments.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
