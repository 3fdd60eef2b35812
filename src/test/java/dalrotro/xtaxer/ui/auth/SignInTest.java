/*
 * Covers signing in: the sign-in form's checks, and the entrance screen's location request,
 * sign-in against the server, error display and retries. Before each test the saved token file is
 * deleted and XConfiguration.key is cleared, so every test starts signed out. Entrance is opened
 * with an intent that carries a UserToken and the remember flag, and each test follows which
 * screen it starts next. Waits on entrance go through waitOn, which backs out of the Play services
 * dialog on every poll.
 */
package dalrotro.xtaxer.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranodor.core.preferences.UserToken;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Serializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import dalrotro.xtaxer.DranoDorActivity;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.StandInSession;
import dalrotro.xtaxer.utils.LocaleManager;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StandInSession {

    @Before
    public void signedOut() {
        Serializer.deleteFile("token.ct");
        XConfiguration.key = "";
    }

    /**
     * Carries both extras that the entrance tests give: the credentials, and the remember flag set
     * to true.
     */
    private static Intent entranceWith(String login, String password) {
        return new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class)
                .putExtra(EntranceActivity.ARG_TOKEN, new UserToken(login, password))
                .putExtra(EntranceActivity.ARG_REMEMBER, true);
    }

    private static String shown(EntranceActivity entrance, int id) {
        return ((TextView) entrance.findViewById(id)).getText().toString();
    }

    /** Waits on the entrance screen, backing out of Play services' dialog, until the condition holds. */
    private static void waitOn(BooleanSupplier condition) {
        waitUntil(() -> {
            Phone.backOutOfPlayServices();
            return condition.getAsBoolean();
        });
    }

    private static String nextScreen(EntranceActivity entrance) {
        // A one-element array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals; the wait ends as soon as any intent has been started.
        Intent[] next = new Intent[1];
        waitOn(() -> (next[0] = Phone.started(entrance)) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void signInNeedsBothFieldsAndHandsTheTokenToEntrance() {
        // After the locale switch, the login hint is expected in the language just set.
        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "ru");
        AuthorizationActivity authorization = Phone.open(AuthorizationActivity.class, null);
        EditText login = authorization.findViewById(R.id.txt_login);
        assertEquals("Логин", login.getHint().toString());
        EditText password = authorization.findViewById(R.id.txt_password);
        // A password of spaces counts as empty, so both fields are flagged and nothing is started.
        password.setText("   ");
        authorization.onClick_signIn(null);
        assertEquals(authorization.getString(R.string.err_field_required), login.getError().toString());
        assertEquals(authorization.getString(R.string.err_field_required), password.getError().toString());
        assertNull(Phone.started(authorization));

        // The spaces around the login are expected to be trimmed in the token handed to entrance,
        // and the remember flag is expected to be set.
        login.setText(" demo ");
        password.setText("demo2024");
        authorization.onClick_signIn(null);
        Intent entrance = Phone.started(authorization);
        UserToken token = (UserToken) entrance.getSerializableExtra(EntranceActivity.ARG_TOKEN);
        assertEquals("demo", token.login);
        assertTrue(entrance.getBooleanExtra(EntranceActivity.ARG_REMEMBER, false));
        assertTrue(authorization.isFinishing());
    }

    @Test
    public void entranceAsksForLocationSignsInAndOpensTheMainScreen() {
        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "lv");
        EntranceActivity entrance = Phone.open(EntranceActivity.class, entranceWith("demo", "demo2024"));
        // Grants the request; the permissions asked for must be fine location first, then coarse
        // location.
        String[] asked = Phone.answer(entrance, true);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[1]);
        // the sign-in waits for the server off the main thread, which shows it meanwhile
        String signingIn = entrance.getString(R.string.msg_signing_in);
        Phone.whileTheServerHolds(server, () -> waitOn(() -> signingIn.equals(shown(entrance, R.id.txt_progress))));
        assertEquals(DranoDorActivity.class.getName(), nextScreen(entrance));
        // A successful sign-in is expected to set a session key and save the token for the next
        // start.
        assertFalse(XConfiguration.key.isEmpty());
        assertEquals("demo", ((UserToken) Serializer.load("token.ct")).login);
        // the profile's language is applied
        assertEquals("en", LocaleManager.getLanguage(entrance));
    }

    @Test
    public void noTokenOrAWrongPasswordLeadsToSignIn() {
        // Location is granted beforehand, so this test involves no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // With neither a token extra nor a saved token, entrance must send the user to sign-in at
        // once.
        EntranceActivity entrance = Phone.open(EntranceActivity.class, null);
        assertEquals(AuthorizationActivity.class.getName(), Phone.started(entrance).getComponent().getClassName());

        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "et");
        entrance = Phone.open(EntranceActivity.class, entranceWith("demo", "wrong"));
        // A copy of entrance that the lambda below can capture, since entrance itself is
        // reassigned.
        EntranceActivity wrong = entrance;
        waitOn(() -> wrong.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        // A wrong password shows its message in the locale set above, hides Try again, and starts
        // nothing yet.
        assertEquals("Vale parool", shown(entrance, R.id.txt_error));
        assertEquals(View.GONE, entrance.findViewById(R.id.btn_try_again).getVisibility());
        assertNull(Phone.started(entrance));
        // After three seconds of simulated time entrance must move on to sign-in, and the rejected
        // token must not have been saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AuthorizationActivity.class.getName(), Phone.started(entrance).getComponent().getClassName());
        assertNull(Serializer.load("token.ct"));
    }

    @Test
    public void refusedOrDismissedLocationEndsTheApp() {
        EntranceActivity entrance = Phone.open(EntranceActivity.class, entranceWith("demo", "demo2024"));
        // Refusing location hides the main container and shows a dialog that lists each refused
        // permission on its own line; its negative button must end the activity.
        Phone.answer(entrance, false);
        assertEquals(View.GONE, entrance.findViewById(R.id.layout_main_container).getVisibility());
        assertEquals(entrance.getString(R.string.msg_please_grant_permissions_app,
                Manifest.permission.ACCESS_FINE_LOCATION + "\n" + Manifest.permission.ACCESS_COARSE_LOCATION + "\n"), Phone.dialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(entrance::isFinishing);

        // the user dismisses the request: the system answers with empty arrays
        EntranceActivity dismissed = Phone.open(EntranceActivity.class, entranceWith("demo", "demo2024"));
        // The request code is taken from the last request Robolectric recorded, so the empty
        // answer matches the request entrance made.
        dismissed.onRequestPermissionsResult(shadowOf(dismissed).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(View.GONE, dismissed.findViewById(R.id.layout_main_container).getVisibility());
        // With no permissions in the answer, the dialog's list of permissions comes out empty.
        assertEquals(dismissed.getString(R.string.msg_please_grant_permissions_app, ""), Phone.dialog());
    }

    @Test
    public void anErrorStartShowsItAndSignsInAgainWithTheSavedToken() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The token is saved beforehand: entrance first shows the error message from the extra,
        // then signs in with the saved token three seconds later.
        Serializer.save(new UserToken("demo", "demo2024"), "token.ct");
        EntranceActivity entrance = Phone.open(EntranceActivity.class,
                new Intent().putExtra(EntranceActivity.ARG_ERRMSG, "Signed in elsewhere"));
        assertEquals("Signed in elsewhere", shown(entrance, R.id.txt_error));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DranoDorActivity.class.getName(), nextScreen(entrance));
    }

    @Test
    public void noConnectionOffersTryAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        String url = XConfiguration.NETREST_URL;
        // Points the app at a loopback address where no server is expected, so entrance must show
        // the no-connection error.
        XConfiguration.NETREST_URL = "http://127.0.0.1:1/standart2";
        EntranceActivity entrance = Phone.open(EntranceActivity.class, entranceWith("demo", "demo2024"));
        waitOn(() -> entrance.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals(entrance.getString(R.string.msg_err_no_connection, entrance.getString(R.string.app_name)),
                shown(entrance, R.id.txt_error));

        // The address is restored before Try again, so the retry reaches the server and opens the
        // main screen.
        XConfiguration.NETREST_URL = url;
        entrance.findViewById(R.id.btn_try_again).performClick();
        assertEquals(DranoDorActivity.class.getName(), nextScreen(entrance));
    }
}
