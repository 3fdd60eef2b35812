/*
 * Drives the sign-up screens under Robolectric: the licence gate before registration, the
 * read-only licence, the registration form's checks and the SMS-code confirmation, all against the
 * server field inherited from StandInSession. Each test opens screens through the inherited Phone
 * helper, acts on their views or click handlers, and follows the intents they start. The static
 * helpers read a field's error text and type into a field. Tests that change shared state, such as
 * XConfiguration.NETREST_URL or the saved token file, put it back or clear it themselves.
 */
package dalrotro.xtaxer.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Serializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.LicenceActivity;
import dalrotro.xtaxer.tp.ui.StandInSession;
import dalrotro.xtaxer.ui.ErrorDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends StandInSession {

    /**
     * Gives the field's error as a String, or null when the field shows none, so it can be
     * compared with assertEquals and assertNull.
     */
    private static String error(Activity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        // Runs half a second of simulated time on the main looper, so work posted there after the
        // text changes, such as checks run while typing, has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void registrationOpensOnlyWithTheLicenceAccepted() {
        AuthorizationActivity authorization = Phone.open(AuthorizationActivity.class, null);
        // Creating an account from the sign-in screen must first ask for the licence; the started
        // intent is kept so that results can be fed back for it later.
        authorization.onClick_createNewAccount(null);
        Intent asked = Phone.started(authorization);
        LicenceActivity licence = Phone.open(LicenceActivity.class, asked);
        WebView web = licence.findViewById(R.id.web);
        // The licence page is expected to load with the query string ?LANG=en&COMP=0 appended to
        // the licence address.
        assertEquals(XConfiguration.LICENSE_URL + "?LANG=en&COMP=0", shadowOf(web).getLastLoadedUrl());

        // Continuing with the agreement box unticked must not close the screen; it must start the
        // error dialog with the not-checked message in its $info extra.
        licence.findViewById(R.id.btn_continue).performClick();
        Intent refused = shadowOf(licence).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), refused.getComponent().getClassName());
        assertEquals(licence.getString(R.string.msg_not_checked_agreement), refused.getStringExtra("$info"));
        ((CheckBox) licence.findViewById(R.id.check_agree)).setChecked(true);
        licence.findViewById(R.id.btn_continue).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(licence).getResultCode());

        // A cancelled licence result must start nothing; only RESULT_OK moves on to registration
        // and finishes the sign-in screen.
        shadowOf(authorization).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertNull(Phone.started(authorization));
        shadowOf(authorization).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(RegistrationActivity.class.getName(), Phone.started(authorization).getComponent().getClassName());
        assertTrue(authorization.isFinishing());
    }

    @Test
    public void readOnlyLicenceHasOnlyBack() {
        // In read-only mode the agreement controls and Continue are hidden, and Back closes the
        // screen with RESULT_CANCELED.
        LicenceActivity licence = Phone.open(LicenceActivity.class,
                new Intent().putExtra(LicenceActivity.EXTRA_READ_ONLY, true));
        assertEquals(View.GONE, licence.findViewById(R.id.layout_controls).getVisibility());
        assertEquals(View.GONE, licence.findViewById(R.id.btn_continue).getVisibility());
        licence.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(licence).getResultCode());
        assertTrue(licence.isFinishing());
    }

    @Test
    public void registrationChecksTheFormAndOpensConfirmation() {
        RegistrationActivity registration = Phone.open(RegistrationActivity.class, null);
        String required = registration.getString(R.string.err_field_required);
        // Registering with every field empty must mark each of the four required fields, not only
        // the first one.
        registration.onClick_register(null);
        for (int field : new int[]{R.id.txt_login, R.id.txt_password, R.id.txt_confirm_password, R.id.txt_phone}) {
            assertEquals(required, error(registration, field));
        }

        // live checks: strength from the server, the confirmation, the phone in E.164 for the SIM's country
        Phone.whileTheServerHolds(server, () -> type(registration, R.id.txt_password, "abc"));
        String weak = registration.getString(R.string.err_password_weak);
        waitUntil(() -> weak.equals(error(registration, R.id.txt_password)));
        type(registration, R.id.txt_password, "secret12");
        // secret12 passes the strength check; a confirmation that differs in its last character
        // must be flagged right after typing.
        type(registration, R.id.txt_confirm_password, "secret13");
        assertEquals(registration.getString(R.string.err_confirm_pass_not_match), error(registration, R.id.txt_confirm_password));
        type(registration, R.id.txt_phone, "29999999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Eight local digits are expected to be rewritten into E.164 form, with the SIM country's
        // prefix added in front.
        assertEquals("+37129999999", ((EditText) registration.findViewById(R.id.txt_phone)).getText().toString());

        // The login is still empty here, so registering must start nothing.
        registration.onClick_register(null);
        assertNull(Phone.started(registration));
        type(registration, R.id.txt_login, "demo");
        type(registration, R.id.txt_confirm_password, "secret12");
        // The login demo is expected to be refused as taken, shown as the ec_reg_01 error on the
        // login field once the server has answered.
        Phone.tapWhileTheServerHolds(server, registration, () -> registration.onClick_register(null));
        String taken = registration.getString(com.dranodor.core.R.string.ec_reg_01);
        waitUntil(() -> taken.equals(error(registration, R.id.txt_login)));

        // With a free login, the confirmation screen opens with a UserToken for that login, and
        // the registration screen finishes.
        type(registration, R.id.txt_login, "anna");
        registration.onClick_register(null);
        Intent confirm = Phone.startedNext(registration);
        assertEquals(RegistrationConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("anna", ((UserToken) confirm.getSerializableExtra(RegistrationConfirmActivity.ARG_TOKEN)).login);
        assertTrue(registration.isFinishing());
    }

    @Test
    public void confirmationTakesTheSmsCodeAndSurvivesALostConnection() {
        // Deletes the saved token so that the final assertion reads only what this confirmation
        // saves.
        Serializer.deleteFile("token.ct");
        // Registers anna directly through the REST command, so that the server has a confirmation
        // code for this phone number; ErrorCode 0 means the command was accepted.
        assertEquals(0, com.dranodor.core.netrest.RestCommandMaker.register("anna", "secret12", "+37129999999").ErrorCode);
        RegistrationConfirmActivity confirm = Phone.open(RegistrationConfirmActivity.class,
                new Intent().putExtra(RegistrationConfirmActivity.ARG_TOKEN, new UserToken("anna", "secret12")));
        confirm.onClick_register_confirm(null);
        // Confirming with no code typed must flag the code field as required.
        assertEquals(confirm.getString(R.string.err_field_required), error(confirm, R.id.txt_code));

        // Appending a digit to the real code makes it wrong; the screen must show the
        // ec_reg_conf_03 dialog and keep its controls visible for another try.
        String code = server.lastCode("+37129999999");
        type(confirm, R.id.txt_code, code + "9");
        Phone.tapWhileTheServerHolds(server, confirm, () -> confirm.onClick_register_confirm(null));
        assertEquals(confirm.getString(com.dranodor.core.R.string.ec_reg_conf_03), nextDialogMessage());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.layout_controls).getVisibility());

        String url = XConfiguration.NETREST_URL;
        // Points the app at a loopback address where no server is expected, so the correct code is
        // typed but cannot reach the server, and the no-connection dialog must appear.
        XConfiguration.NETREST_URL = "http://127.0.0.1:1/standart2";
        type(confirm, R.id.txt_code, code);
        confirm.onClick_register_confirm(null);
        assertEquals(confirm.getString(R.string.msg_err_no_connection, confirm.getString(R.string.app_name)), nextDialogMessage());

        // With the address restored, the same code confirms: the entrance screen opens, the token
        // is saved for anna and the confirmation screen finishes.
        XConfiguration.NETREST_URL = url;
        confirm.onClick_register_confirm(null);
        assertEquals(EntranceActivity.class.getName(), Phone.startedNext(confirm).getComponent().getClassName());
        assertEquals("anna", ((UserToken) Serializer.load("token.ct")).login);
        assertTrue(confirm.isFinishing());
    }
}
