/*
 * Static helpers that stand in for the device and its user. Screens are opened with the telephony
 * shadow prepared before their lifecycle runs. Their outgoing Intents are read back past implicit
 * ones. User actions run inside the server's monitor, so in-progress state can be checked.
 * Permission requests and dialogs are answered as a user would answer them.
 */
package dalrotro.xtaxer.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.R;
import standin.DispatchServer;

/** The device's part in the account-screen tests: a SIM on a Latvian network, and the user's answers. */
public final class Phone {

    /**
     * Never instantiated; every helper is static.
     */
    private Phone() {
    }

    /** Starts a screen the way the system does, on a phone registered on network 24701. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // controller.get() returns the activity before setup runs onCreate, so the network
        // operator and SIM country are in place when the screen first reads them.
        TelephonyManager telephony = controller.get().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("24701");
        shadowOf(telephony).setSimCountryIso("lv");
        return controller.setup().get();
    }

    /** The next screen that this one started, past the system's permission dialog. */
    public static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents without a component, such as an implicit system request, are skipped. Null means
        // nothing else was started.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The next screen that this one starts, once the reply that starts it has come. */
    public static Intent startedNext(Activity activity) {
        // A one-element array lets the lambda store the Intent, because a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        OrderTestBase.idleUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** The user acts while the server is slow: the stand-in answers under its lock, held meanwhile. */
    public static void whileTheServerHolds(DispatchServer server, Runnable act) {
        // Server work that needs this same monitor waits until act returns, so act must not block
        // on a server reply.
        synchronized (server) {
            act.run();
        }
    }

    /** A tap whose request the server holds: the screen shows its progress panel meanwhile. */
    public static void tapWhileTheServerHolds(DispatchServer server, Activity screen, Runnable tap) {
        whileTheServerHolds(server, () -> {
            tap.run();
            // Checked inside the hold, before any reply can arrive.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_progress).getVisibility());
        });
    }

    /** The user answers the permission request that is showing. */
    public static String[] answer(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all the same: with two permissions and allow false,
        // results is {DENIED, DENIED}. On allow, the application is also granted them, so later
        // permission checks agree with what the callback was told.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // The callback is invoked directly, as the system would deliver it. The requested names
        // are returned for the caller to check.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked.requestedPermissions;
    }

    /** The message of the dialog on screen. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is no longer showing.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** There are no Play services here: the user backs out of their dialog, so no location fix comes. */
    public static boolean backOutOfPlayServices() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing android.app.AlertDialog counts. cancel, unlike dismiss, also runs the
        // dialog's cancel listener. Any other dialog is left alone, and false is returned.
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            dialog.cancel();
            return true;
        }
        return false;
    }
}
