package com.dranodor.core.netrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranodor.core.R;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.netrest.commands.EntranceToSystemResponse;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.preferences.XConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.DispatchServer;

/** The app's request code (RestCommandMaker, SendRestCommandTask, RestCommandParser) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RestRoundTripTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<>();
    private DispatchServer server;

    @Before
    public void setUp() {
        server = DispatchServer.startForApp(0);
        server.stepMillis = 150;
        AppPaths.setAppDataDir(folder.getRoot().getAbsolutePath());
        XConfiguration.key = "";
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        RestCommandParser.setHandler(handler);
        RestCommandParser.setLocalHandler(handler);
        RestCommandParser.setAutocompleteHandler(handler);
    }

    @After
    public void tearDown() {
        RestCommandParser.setHandler(null);
        server.stop();
    }

    /** Runs the main looper until the handlers got a message with this code. */
    private Message await(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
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
        RestCommandParser.processEntranceToSystem(response);
    }

    @Test
    public void signInFillsKeyCompaniesAndProfile() throws Exception {
        signIn();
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
        assertEquals(2, response.ErrorCode);
        assertEquals(context.getString(R.string.ec_enter_02), response.getStatus(context));
        assertEquals(1, RestCommandMaker.enterToSystem("nobody", "demo2024", null, 247, null).ErrorCode);
    }

    @Test
    public void registrationIsConfirmedWithTheSmsCode() {
        assertFalse(RestCommandMaker.checkPasswordStrength("abc").isEnoughStrength());
        assertTrue(RestCommandMaker.checkPasswordStrength("secret12").isEnoughStrength());
        assertEquals(0, RestCommandMaker.register("anna", "secret12", "+37129999999").ErrorCode);
        assertEquals(1, RestCommandMaker.register("anna", "secret12", "+37129999998").ErrorCode);
        // not confirmed yet
        assertEquals(3, RestCommandMaker.enterToSystem("anna", "secret12", null, 247, null).ErrorCode);
        String code = server.lastCode("+37129999999");
        assertEquals(3, RestCommandMaker.confirmRegistration("anna", code + "9").ErrorCode);
        assertEquals(0, RestCommandMaker.confirmRegistration("anna", code).ErrorCode);
        assertEquals(0, RestCommandMaker.enterToSystem("anna", "secret12", null, 247, null).ErrorCode);
    }
}
