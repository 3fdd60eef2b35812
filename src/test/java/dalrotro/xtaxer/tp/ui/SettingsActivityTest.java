/*
 * Checks that the settings rows open their screens and that returning from the language and phone
 * screens updates the profile. tap clicks a view, takes the next started intent and asserts its
 * target class. It returns the intent so that a result can be fed back later through
 * receiveResult. The language is switched to "lv" before the screen opens, so both the label text
 * and the language sent to the server can be checked.
 */
package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.preferences.CTProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.auth.ChangeEmailActivity;
import dalrotro.xtaxer.ui.auth.ChangePasswordActivity;
import dalrotro.xtaxer.ui.auth.ChangePhoneActivity;
import dalrotro.xtaxer.utils.LocaleManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends StandInSession {

    private static Intent tap(Activity settings, View row, Class<?> screen) {
        row.performClick();
        // getNextStartedActivity removes the intent, so each tap sees only the screen it started.
        // It returns null, and the next line throws, if the click started nothing.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void returnsFromLanguageAndPhoneUpdateTheProfile() {
        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "lv");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        TextView language = settings.findViewById(R.id.txt_language);
        assertEquals("Valoda", language.getText().toString());
        // The language and password rows take the click on the label's parent, while the email and
        // phone rows take it on the label itself.
        Intent languages = tap(settings, (View) language.getParent(), LanguageSelectionActivity.class);
        tap(settings, (View) settings.findViewById(R.id.txt_change_password).getParent(), ChangePasswordActivity.class);
        tap(settings, settings.findViewById(R.id.txt_change_email), ChangeEmailActivity.class);
        Intent phone = tap(settings, settings.findViewById(R.id.txt_change_phone), ChangePhoneActivity.class);

        // even when the language screen is left with Back, the profile gets the current language
        shadowOf(settings).receiveResult(languages, Activity.RESULT_CANCELED, null);
        // The profile update runs asynchronously, so the server's profile is polled until its
        // language reads "lv".
        waitUntil(() -> "lv".equals(RestCommandMaker.requestProfile().ProfileV2.Language));

        assertEquals(0, RestCommandMaker.changePhone("+37120000777").ErrorCode);
        assertEquals(0, RestCommandMaker.changePhoneConfirm(server.lastCode("+37120000777")).ErrorCode);
        shadowOf(settings).receiveResult(phone, Activity.RESULT_OK, null);
        waitUntil(() -> "+37120000777".equals(CTProfile.Phone));
    }
}
