/*
 * Tests the language list against the StandInSession server. The first test checks the five rows
 * and the current English row. It also checks that picking the current language asks nothing and
 * that a cancelled choice leaves the profile on "en". The second test confirms Russian while the
 * server is held back. The app then ends with System.exit, which a temporary SecurityManager turns
 * into an exception. The test checks that the profile says "ru" by then.
 */
package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dranodor.core.netrest.RestCommandMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

import dalrotro.xtaxer.R;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest extends StandInSession {

    private static AlertDialog pick(ListView list, int position) {
        // Clicks a row built from the adapter. The latest dialog is returned even when the click
        // opened none, so callers compare it with an earlier one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void languagesAreListedAndACancelledChoiceIsNotSent() {
        LanguageSelectionActivity activity = Robolectric.setupActivity(LanguageSelectionActivity.class);
        ListView list = activity.findViewById(R.id.list_languages);
        // Five languages; English at position 2 is the one checked, since the profile's language
        // is "en".
        assertEquals(5, list.getAdapter().getCount());
        View english = list.getAdapter().getView(2, null, list);
        assertTrue(((CheckedTextView) english.findViewById(R.id.txt_language)).isChecked());
        assertTrue(english.findViewById(R.id.img_check).isSelected());
        CheckedTextView russian = list.getAdapter().getView(1, null, list).findViewById(R.id.txt_language);
        assertEquals("Русский", russian.getText().toString());

        Dialog before = ShadowDialog.getLatestDialog();
        // Picking the current language opens no new dialog, so the latest dialog is still the
        // earlier one.
        assertSame(before, pick(list, 2));

        AlertDialog question = pick(list, 1);
        assertEquals(activity.getString(R.string.msg_switch_language_confirm),
                ((android.widget.TextView) question.findViewById(android.R.id.message)).getText().toString());
        // Declining keeps the profile on English.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("en", RestCommandMaker.requestProfile().ProfileV2.Language);
    }

    @Test
    public void onASlowNetworkTheAppRestartsOnlyOnceTheProfileHasTheLanguage() {
        ListView list = Robolectric.setupActivity(LanguageSelectionActivity.class).findViewById(R.id.list_languages);
        SecurityManager before = System.getSecurityManager();
        // the app restarts itself with System.exit: the device ends the wait there, not the test run
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            // the server answers only once the test lets go of it
            synchronized (server) {
                pick(list, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            // waitUntil(() -> false) never finishes on its own; it ends only through the
            // SecurityException thrown when the app exits.
            assertThrows(SecurityException.class, () -> waitUntil(() -> false));
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        // The exit came only after the profile was saved with Russian.
        assertEquals("ru", RestCommandMaker.requestProfile().ProfileV2.Language);
    }
}
