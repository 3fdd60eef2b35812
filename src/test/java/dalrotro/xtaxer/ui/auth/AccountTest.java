/*
 * Exercises the account screens of a signed-in session against the test server. Each screen is
 * checked for its local validation, for a server refusal and for a success. Refusals are provoked
 * through Phone.tapWhileTheServerHolds, so the progress panel can be asserted while the request is
 * pending. Each success is then confirmed outside the UI, by signing in, reading the saved token
 * or requesting the profile, so the server's state matches the message the screen showed.
 */
package dalrotro.xtaxer.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Serializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.StandInSession;

/** The account screens of a signed-in user: password recovery and change, e-mail, phone, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandInSession {

    /**
     * The form must be visible again after a server error, so the user can correct the input.
     */
    private static final int FORM = R.id.layout_controls;

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static String error(Activity screen, int id) {
        // Returns null when the field has no error, so a literal on the left of equals can be
        // compared with it without a null check.
        CharSequence error = field(screen, id).getError();
        return error == null ? null : error.toString();
    }

    /** The success dialog closes itself after 5 s, and the screen with it. */
    private static void successCloses(Activity screen, String message) {
        assertEquals(message, nextDialogMessage());
        // The screen must still be open when the dialog appears. Only after five seconds of looper
        // time does it finish, which ties the close to the dialog's timer.
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordRecoveryNeedsTheAccountsEmail() {
        PasswordRecoveryActivity recovery = Phone.open(PasswordRecoveryActivity.class, null);
        // Tapping with both fields empty marks each one as required, without any request.
        recovery.onClick_recoverPassword(null);
        String required = recovery.getString(R.string.err_field_required);
        assertEquals(required, error(recovery, R.id.txt_login));
        assertEquals(required, error(recovery, R.id.txt_email));

        field(recovery, R.id.txt_login).setText("demo");
        field(recovery, R.id.txt_email).setText("other@example.com");
        // A mismatched email reaches the server, as the progress panel asserted during the held
        // tap shows. The refusal comes back as a dialog, and the form is shown again.
        Phone.tapWhileTheServerHolds(server, recovery, () -> recovery.onClick_recoverPassword(null));
        assertEquals(recovery.getString(com.dranodor.core.R.string.ec_pwd_rec_02), nextDialogMessage());
        assertEquals(View.VISIBLE, recovery.findViewById(FORM).getVisibility());

        // The account's address in upper case with a trailing space is accepted, so the match
        // ignores both.
        field(recovery, R.id.txt_email).setText("DEMO@example.com ");
        recovery.onClick_recoverPassword(null);
        successCloses(recovery, recovery.getString(R.string.msg_password_recovered));
        // Signing in with the old password now gives code 2, while a working password gives 0 as
        // in the next test, so recovery replaced the password on the server.
        assertEquals(2, RestCommandMaker.enterToSystem("demo", "demo2024", null, 247, null).ErrorCode);
    }

    @Test
    public void changePasswordChecksTheOldOneAndUpdatesTheSavedToken() {
        // A saved token lets the test check afterwards that the change was written into it.
        Serializer.save(new UserToken("demo", "demo2024"), "token.ct");
        ChangePasswordActivity change = Phone.open(ChangePasswordActivity.class, null);
        // The weak password is typed, and half a second of looper time is run, while the server is
        // held. The weak-password error is waited for only after the lock is released.
        Phone.whileTheServerHolds(server, () -> {
            field(change, R.id.txt_new_password).setText("abc");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        });
        waitUntil(() -> change.getString(R.string.err_password_weak).equals(error(change, R.id.txt_new_password)));
        field(change, R.id.txt_old_password).setText("demo2024");
        field(change, R.id.txt_new_password).setText("better99");
        field(change, R.id.txt_confirm_password).setText("better98");
        // A mismatched confirmation is caught before any request: its error is checked right after
        // the tap, without waiting.
        change.onClick_changePassword(null);
        assertEquals(change.getString(R.string.err_confirm_pass_not_match),
                error(change, R.id.txt_confirm_password));

        field(change, R.id.txt_old_password).setText("wrong1");
        field(change, R.id.txt_confirm_password).setText("better99");
        Phone.tapWhileTheServerHolds(server, change, () -> change.onClick_changePassword(null));
        String wrongOld = change.getString(com.dranodor.core.R.string.ec_change_pass_01);
        // A wrong old password is refused by the server, and the refusal lands as an error on the
        // old-password field, so the test waits for that field.
        waitUntil(() -> wrongOld.equals(error(change, R.id.txt_old_password)));

        field(change, R.id.txt_old_password).setText("demo2024");
        change.onClick_changePassword(null);
        successCloses(change, change.getString(R.string.msg_password_changed));
        // On success, the saved token's password is replaced with the new one, and signing in with
        // it returns 0.
        assertEquals("better99", ((UserToken) Serializer.load("token.ct")).password);
        assertEquals(0, RestCommandMaker.enterToSystem("demo", "better99", null, 247, null).ErrorCode);
    }

    @Test
    public void changeEmailIsRequiredAndCheckedByTheServer() {
        ChangeEmailActivity change = Phone.open(ChangeEmailActivity.class, null);
        change.onClick_changeEmail(null);
        assertEquals(change.getString(R.string.err_field_required), error(change, R.id.txt_email));
        field(change, R.id.txt_email).setText("not an address");
        // The malformed address is not refused locally. It reaches the server, as the held tap's
        // progress panel shows, and comes back as ec_change_email_01.
        Phone.tapWhileTheServerHolds(server, change, () -> change.onClick_changeEmail(null));
        assertEquals(change.getString(com.dranodor.core.R.string.ec_change_email_01), nextDialogMessage());
        assertEquals(View.VISIBLE, change.findViewById(FORM).getVisibility());

        field(change, R.id.txt_email).setText("new@example.com");
        change.onClick_changeEmail(null);
        successCloses(change, change.getString(R.string.msg_email_changed));
        assertEquals("new@example.com", RestCommandMaker.requestProfile().ProfileV2.Email);
    }

    @Test
    public void changePhoneIsConfirmedWithTheSmsCode() {
        ChangePhoneActivity change = Phone.open(ChangePhoneActivity.class, null);
        change.onClick_changePhone(null);
        assertEquals(change.getString(R.string.err_field_required), error(change, R.id.txt_phone));
        // A phone number containing a letter also goes to the server and is refused as
        // ec_change_phone_02.
        field(change, R.id.txt_phone).setText("+37120000001x");
        Phone.tapWhileTheServerHolds(server, change, () -> change.onClick_changePhone(null));
        assertEquals(change.getString(com.dranodor.core.R.string.ec_change_phone_02), nextDialogMessage());

        // A local number is typed. With the SIM country set by Phone.open, it ends up stored as a
        // full international number, as the profile check at the end shows.
        field(change, R.id.txt_phone).setText("20000777");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        change.onClick_changePhone(null);
        // The confirmation screen is started only once the server replies, so startedNext idles
        // until its Intent appears, and that Intent opens it.
        Intent asked = Phone.startedNext(change);
        ChangePhoneConfirmActivity confirm = Phone.open(ChangePhoneConfirmActivity.class, asked);
        field(confirm, R.id.txt_code).setText("x");
        // A non-numeric code is refused by the server, and the confirmation screen stays open.
        Phone.tapWhileTheServerHolds(server, confirm, () -> confirm.onClick_confirmPhone(null));
        assertEquals(confirm.getString(com.dranodor.core.R.string.ec_change_phone_confirm_01), nextDialogMessage());
        assertFalse(confirm.isFinishing());

        // The code is the one the server recorded for the full international number, not for the
        // digits typed.
        field(confirm, R.id.txt_code).setText(server.lastCode("+37120000777"));
        confirm.onClick_confirmPhone(null);
        successCloses(confirm, confirm.getString(R.string.msg_phone_confirm_success));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Feeding the confirmation's OK back to the change screen makes it finish with RESULT_OK
        // too.
        shadowOf(change).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
        assertEquals("+37120000777", RestCommandMaker.requestProfile().ProfileV2.Phone);
    }

    @Test
    public void signOutForgetsTheTokenOnlyWhenTheServerAgrees() {
        Serializer.save(new UserToken("demo", "demo2024"), "token.ct");
        SignOutActivity signOut = Phone.open(SignOutActivity.class, null);
        String url = XConfiguration.NETREST_URL;
        // The client is pointed at a loopback port that the test expects to refuse connections.
        // Sign-out then shows the no-connection dialog and keeps the token file. The URL is
        // restored before the second attempt.
        XConfiguration.NETREST_URL = "http://127.0.0.1:1/standart2";
        signOut.onClick_SignOut(null);
        assertEquals(signOut.getString(R.string.msg_err_no_connection,
                signOut.getString(R.string.app_name)), nextDialogMessage());
        assertTrue(Serializer.load("token.ct") != null);

        XConfiguration.NETREST_URL = url;
        Phone.tapWhileTheServerHolds(server, signOut, () -> signOut.onClick_SignOut(null));
        waitUntil(signOut::isFinishing);
        // Only after the server agrees is the token file gone and RESULT_OK set.
        assertNull(Serializer.load("token.ct"));
        assertEquals("", XConfiguration.key);
        assertEquals(Activity.RESULT_OK, shadowOf(signOut).getResultCode());
        assertTrue(signOut.isFinishing());
    }

    private static float messageSize() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getTextSize();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dialogMessagesAreShownAtTheDialogTextSize() {
        PasswordRecoveryActivity recovery = Phone.open(PasswordRecoveryActivity.class, null);
        // getDimension returns pixels at the xxhdpi density, and getTextSize is also in pixels.
        // The two therefore compare directly within half a pixel, for both the error dialog and
        // the success dialog.
        float size = recovery.getResources().getDimension(R.dimen.dialog_txt_desc);
        field(recovery, R.id.txt_login).setText("demo");
        field(recovery, R.id.txt_email).setText("other@example.com");
        recovery.onClick_recoverPassword(null);
        // Only this dialog's size is checked, not its text.
        nextDialogMessage();
        assertEquals(size, messageSize(), 0.5f);
        field(recovery, R.id.txt_email).setText("demo@example.com");
        recovery.onClick_recoverPassword(null);
        assertEquals(recovery.getString(R.string.msg_password_recovered), nextDialogMessage());
        assertEquals(size, messageSize(), 0.5f);
    }
}
