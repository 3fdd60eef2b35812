/*
 * Tests the registered user's main menu against the demo session. Each row opens its own screen,
 * and About opens the licence read-only. Signing out runs SignOutActivity, passes its result back
 * to the menu, and checks that the menu closes and the session key is empty.
 */
package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dranodor.core.preferences.XConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.RideSharingOrdersActivity;
import dalrotro.xtaxer.ui.auth.SignOutActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuRegisteredActivityTest extends StandInSession {

    private static Intent tap(Activity menu, int label) {
        ((View) menu.findViewById(label).getParent()).performClick();
        // Started activities are taken off the queue one by one, so each tap reads only its own
        // intent.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreensAndSignOutClosesTheMenu() {
        MainMenuRegisteredActivity menu = Robolectric.setupActivity(MainMenuRegisteredActivity.class);
        // the demo user's company offers ride sharing
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_rso).getVisibility());
        assertOpens(ProfileDetailsActivity.class, tap(menu, R.id.label_profile));
        assertOpens(MyCardsActivity.class, tap(menu, R.id.label_my_cards));
        assertOpens(OrderHistoryActivity.class, tap(menu, R.id.label_order_history));
        assertOpens(RideSharingOrdersActivity.class, tap(menu, R.id.label_rso));
        assertOpens(SettingsActivity.class, tap(menu, R.id.label_settings));
        Intent about = tap(menu, R.id.label_about);
        assertOpens(LicenceActivity.class, about);
        // About opens the licence with EXTRA_READ_ONLY set to true.
        assertTrue(about.getBooleanExtra(LicenceActivity.EXTRA_READ_ONLY, false));

        Intent signOut = tap(menu, R.id.label_signout);
        assertOpens(SignOutActivity.class, signOut);
        // The sign-out screen is built from the intent the menu actually sent.
        SignOutActivity screen = Robolectric.buildActivity(SignOutActivity.class, signOut).setup().get();
        screen.onClick_SignOut(null);
        waitUntil(screen::isFinishing);
        ShadowActivity shadow = shadowOf(menu);
        // receiveResult passes the sign-out screen's code and data to the menu's result handling,
        // as the system would when that screen finishes.
        shadow.receiveResult(signOut, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(MainMenuRegisteredActivity.RESULT_SIGNED_OUT, shadow.getResultCode());
        assertTrue(menu.isFinishing());
        // After sign-out the session key is the empty string.
        assertEquals("", XConfiguration.key);
    }
}
