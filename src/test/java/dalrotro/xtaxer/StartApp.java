/*
 * Drives the whole app under Robolectric as one long polling run instead of checking results. It
 * starts DispatchServer, puts the emulated phone on a connected mobile network and opens the
 * manifest's launcher activity. It then makes up to 600 passes, 50 ms apart. Each pass idles the
 * main looper, grants any new permission request, backs out of any new dialog, prints the screen's
 * texts when they change and follows the next activity the screen started. The run ends when the
 * map shows more than one marker, when the sign-in screen starts nothing further, or when the
 * passes run out.
 */
package dalrotro.xtaxer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dalrotro.xtaxer.ui.auth.AuthorizationActivity;
import dalrotro.xtaxer.ui.auth.Phone;
import standin.DispatchServer;
import standin.RecordingMap;

/**
 * Starts the app as its host would (not a test; see README "Start"): the stand-in server on 127.0.0.1,
 * a phone on a mobile network (see ui.auth.Phone) that grants what the app asks for, and the launcher
 * activity from the manifest. It prints each screen it reaches and what that screen shows. With -Dlogin and -Dpassword
 * it types them on the sign-in screen, as the user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DispatchServer server = DispatchServer.startForApp(0);
        Application app = RuntimeEnvironment.getApplication();
        // the phone: on a mobile network
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The network is set before any screen opens, so the first screen already sees a connected
        // mobile network; the welcome screen stops when there is none.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // Whenever intent is non-null, the top of the loop opens the activity it names;
        // Phone.started refills it at the end of each pass.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        String shown = "";
        String login = System.getProperty("login");
        // answered and seen hold the request and dialog already handled. They are compared by
        // identity because getLastRequestedPermission and getLatestDialog keep returning the same
        // object on later passes, and each one must be answered only once.
        ShadowActivity.PermissionsRequest answered = null;
        Dialog seen = null;
        RecordingMap map = new RecordingMap();
        // 600 passes with a 50 ms sleep give about 30 seconds of waiting at most, plus the looper
        // work.
        for (int tick = 0; tick < 600; tick++) {
            if (intent != null) {
                // asSubclass throws ClassCastException if the named component is not an Activity.
                screen = Phone.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                System.out.println("== " + screen.getClass().getSimpleName());
                shown = "";
                // The map is handed over before the location fix arrives, so the fix has a map to
                // be shown on.
                if (screen instanceof DranoDorActivity) {
                    // the host's parts: the map, and a location fix where Play services give none
                    ((DranoDorActivity) screen).onMapReady(map.map);
                    Location fix = new Location("gps");
                    fix.setLatitude(56.9512);
                    fix.setLongitude(24.1134);
                    ((DranoDorActivity) screen).locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                }
            }
            // Runs everything posted to the main thread, so the checks below see the screen after
            // its callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("   granted " + Arrays.toString(Phone.answer(screen, true)));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                System.out.println("   dialog: " + Phone.dialog());
                // Play services' own: there are none here to give a location fix, so the user backs out
                // and the app signs in without one
                Phone.backOutOfPlayServices();
            }
            // Collected into a fresh list on each pass and compared with the last printout, so a
            // screen that does not change prints only once.
            String now = String.join(" | ", texts(screen.getWindow().getDecorView(), new ArrayList<>()));
            if (!now.equals(shown)) {
                System.out.println("   " + now);
                shown = now;
            }
            // Read before the sign-in step; an intent found here is opened at the top of the next
            // pass.
            intent = Phone.started(screen);
            // login is cleared after typing, so sign-in happens once. continue skips the stop
            // checks and the sleep, so the next pass starts at once and picks up the result.
            if (screen instanceof AuthorizationActivity && login != null) {
                ((EditText) screen.findViewById(R.id.txt_login)).setText(login);
                ((EditText) screen.findViewById(R.id.txt_password)).setText(System.getProperty("password", ""));
                System.out.println("   signing in as " + login);
                ((AuthorizationActivity) screen).onClick_signIn(null);
                login = null;
                continue;
            }
            // More than one marker means the user's marker plus at least one car.
            if (screen instanceof DranoDorActivity && map.shownMarkers().size() > 1) {
                System.out.println("   map: camera at " + map.camera + "; the user and the cars at " + map.shownMarkers());
                break;
            }
            // Without -Dlogin the run ends here, on a sign-in screen that opens nothing further.
            if (intent == null && screen instanceof AuthorizationActivity) {
                break;
            }
            Thread.sleep(50);
        }
        server.stop();
    }

    /** The texts that a screen shows: visible labels, buttons and field hints. */
    private static List<String> texts(View view, List<String> out) {
        // An invisible view and its whole subtree are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is used only when the field is empty.
            CharSequence s = text.getText().length() > 0 ? text.getText() : text.getHint();
            // The identity check tells typed text apart from the hint. Typed passwords are masked,
            // but the hint of an empty password field still prints.
            if (s == text.getText() && text.getTransformationMethod() instanceof PasswordTransformationMethod) {
                s = "••••••";
            }
            if (s != null && s.length() > 0) {
                out.add(s.toString());
            }
        }
        // Depth first, with parents before children and children in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
