/*
 * Robolectric tests for the welcome screen and the resource loader, run on the StandInSession
 * base. They cover the storage-permission gate, the company and logo extras a launcher passes, the
 * wait for a network and the stop when no mobile network appears, the refusal dialog, the loader's
 * stored files, its fallback when the resource server fails, and a damaged colors file. Several
 * tests write static XConfiguration fields. Only the launcher test resets what it sets;
 * SCREEN_SUFFIX and RESOURCE_URL stay as written.
 */
package dalrotro.xtaxer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranodor.core.preferences.XConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;

import dalrotro.xtaxer.tp.ui.StandInSession;
import dalrotro.xtaxer.ui.ResourceLoaderActivity;
import dalrotro.xtaxer.ui.auth.EntranceActivity;
import dalrotro.xtaxer.ui.auth.Phone;
import dalrotro.xtaxer.utils.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest extends StandInSession {

    /**
     * The status label that the welcome screen rewrites at each stage.
     */
    private static String text(WelcomeScreen welcome) {
        return ((TextView) welcome.findViewById(R.id.text_welcome_state)).getText().toString();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void opensTheLoaderOnceStorageIsGranted() {
        WelcomeScreen welcome = Phone.open(WelcomeScreen.class, null);
        // answer returns the permissions the screen asked for, and that must be exactly storage.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Phone.answer(welcome, true));
        // The xxhdpi qualifier from @Config must show up as the "_xxhdpi" suffix used in resource
        // file names.
        assertEquals("_xxhdpi", XConfiguration.SCREEN_SUFFIX);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; waitUntil repeats until
        // the screen has started something.
        waitUntil(() -> (next[0] = Phone.started(welcome)) != null);
        assertEquals(ResourceLoaderActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(welcome.getString(R.string.txt_loading), text(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aLauncherGivesItsCompanyAndLogoAndSkipsTheDelay() {
        // Granting before opening means the screen asks for nothing and goes straight on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream logo = new ByteArrayOutputStream();
        // A 4x4 PNG is enough to be decoded into the custom logo bitmap.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo);
        WelcomeScreen welcome = Phone.open(WelcomeScreen.class,
                new Intent().putExtra("$package_id", 7).putExtra("$app_logo", logo.toByteArray()));
        assertEquals(7, XConfiguration.appCompId);
        assertEquals(XConfiguration.appCustomLogo, ((BitmapDrawable) ((ImageView) welcome.findViewById(R.id.img_app_logo)).getDrawable()).getBitmap());
        // Waits for the hand-over before the statics are reset, so the screen's later work still
        // sees them.
        waitUntil(() -> Phone.started(welcome) != null);
        // Reset because these statics outlive the test and would carry the company id and logo
        // into later tests.
        XConfiguration.appCompId = 0;
        XConfiguration.appCustomLogo = null;
    }

    @Test
    public void waitsForTheInternetAndStopsWithoutAMobileNetwork() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is how the phone reports having no internet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelcomeScreen welcome = Robolectric.setupActivity(WelcomeScreen.class);
        waitUntil(() -> text(welcome).equals(welcome.getString(R.string.msg_txt_no_internet)));

        // a network comes up, but the SIM has no operator, so there is no MCC
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the shadow's network alone is not seen; the screen reacts to the
        // CONNECTIVITY_ACTION broadcast.
        welcome.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> text(welcome).equals(welcome.getString(R.string.msg_err_no_network)));
        // Without an MCC the screen stays put and starts nothing.
        assertEquals(null, Phone.started(welcome));
    }

    @Test
    public void refusedStorageEndsTheApp() {
        WelcomeScreen welcome = Phone.open(WelcomeScreen.class, null);
        // an interrupted request comes back empty and counts as refused
        welcome.onRequestPermissionsResult(shadowOf(welcome).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // With nothing refused by name, the message is formatted with an empty list.
        assertEquals(welcome.getString(R.string.msg_please_grant_permissions_app, ""),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Phone.answer(welcome, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After a real refusal, each refused permission is listed and followed by a newline.
        assertEquals(welcome.getString(R.string.msg_please_grant_permissions_app, Manifest.permission.WRITE_EXTERNAL_STORAGE + "\n"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is showing, the app is not finishing; only its negative button ends it.
        assertFalse(welcome.isFinishing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(welcome::isFinishing);
    }

    @Test
    public void loaderStoresTheServedFilesAndOpensEntrance() {
        // The suffix chooses which density's files the loader fetches and names, here "_mdpi".
        XConfiguration.SCREEN_SUFFIX = "_mdpi";
        ResourceLoaderActivity loader = Robolectric.setupActivity(ResourceLoaderActivity.class);
        ProgressBar progress = loader.findViewById(R.id.progressBar2);
        // One progress step for each entry in ResourceManager.KEYS.
        assertEquals(ResourceManager.KEYS.length, progress.getMax());
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = Phone.started(loader)) != null);
        assertEquals(EntranceActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("100 %", ((TextView) loader.findViewById(R.id.txt_status)).getText().toString());
        // The stored file name ends with the suffix set above.
        assertTrue(new File(ResourceManager.getAppDataDir(), "android_dalrotro.xtaxer_colors_mdpi.txt").isFile());
        assertTrue(ResourceManager.loadDrawable("ic_loc_marker") != null);
    }

    @Test
    public void loaderGoesOnWhenTheResourceServerIsDownOrAnswersWithAWebPage() {
        for (String address : new String[]{"http://127.0.0.1:1/standart", XConfiguration.LICENSE_URL}) {
            XConfiguration.RESOURCE_URL = address;
            ResourceLoaderActivity loader = Robolectric.setupActivity(ResourceLoaderActivity.class);
            Intent[] next = new Intent[1];
            waitUntil(() -> (next[0] = Phone.started(loader)) != null);
            assertEquals(EntranceActivity.class.getName(), next[0].getComponent().getClassName());
            // Nothing was stored, so no drawable is found.
            assertEquals(null, ResourceManager.loadDrawable("ic_loc_marker"));
        }
    }

    @Test
    public void aDamagedColorsFileLeavesTheDefaultColors() throws Exception {
        XConfiguration.SCREEN_SUFFIX = "_mdpi";
        // A JSON object cut off after its first key.
        java.nio.file.Files.write(new File(ResourceManager.getAppDataDir(), "android_dalrotro.xtaxer_colors_mdpi.txt").toPath(),
                "{\"color_primary\": ".getBytes());
        // The unreadable file gives null instead of throwing.
        assertEquals(null, ResourceManager.getColor("color_primary"));
    }
}
