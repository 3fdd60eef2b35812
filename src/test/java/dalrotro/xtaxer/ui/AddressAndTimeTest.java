/*
 * Tests the address search screen and the date and time picker screen. The search test types part
 * of a street name, lets the typing delay pass and waits for the server's matches, then picks one
 * and clears the field. For the picker, choose opens the date dialog, sets and confirms a date,
 * then sets and confirms the time dialog if one opened. dialog() looks up the dialog fragments by
 * tag once the main looper has run. The picker tests check a time ahead, a past time moved forward
 * with a warning, and a time more than three days ahead refused.
 */
package dalrotro.xtaxer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.DialogFragment;

import com.dranodor.core.network.structures.FIND_ADDRESS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import dalrotro.xtaxer.OrderTestBase;
import dalrotro.xtaxer.R;

@RunWith(RobolectricTestRunner.class)
public class AddressAndTimeTest extends OrderTestBase {

    @Test
    public void typedAddressIsSearchedAtTheServerAndThePickedOneReturned() {
        AddressAutoCompleteActivity search = open(AddressAutoCompleteActivity.class, new Bundle());
        AutoCompleteTextView field = search.findViewById(R.id.autoCompleteTextView1);
        field.setText("Jomas");
        // Half a second of looper time lets any delay the field applies after typing run out. The
        // count is then polled, because the server's reply arrives on another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> field.getAdapter().getCount() == 2);
        assertEquals("Jomas iela 1, Jurmala", field.getAdapter().getItem(0).toString());

        // The listener is called directly for position 1 with null views, so the second match is
        // returned, and its building is checked below.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        FIND_ADDRESS picked = (FIND_ADDRESS) shadowOf(search).getResultIntent().getSerializableExtra("$address");
        assertEquals("35", picked.BUILDING);

        // click_btnClear is called with a null view, so it must not use its argument; clearing
        // also empties the suggestion list.
        search.click_btnClear(null);
        assertEquals(0, field.getAdapter().getCount());
    }

    private static Dialog dialog(TimePicker2Activity picker, String tag) {
        // Fragment transactions are committed through the main looper, so it is drained before the
        // lookup. A tag with no fragment shown yields null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** Chooses a date and then a time in the pickers the screen opens, as the user does. */
    private static TimePicker2Activity choose(Calendar at) {
        TimePicker2Activity picker = open(TimePicker2Activity.class, null);
        picker.findViewById(R.id.layout_time_select).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog(picker, "datePicker");
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog(picker, "timePicker");
        // The time dialog is optional here, so choose still returns when confirming the date did
        // not open one.
        if (time != null) {
            time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // A final idle lets the screen handle the confirmed choice before the caller checks the
        // result or the warning.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void chosenDateAndTimeAheadAreReturned() {
        Calendar at = Calendar.getInstance();
        // Tomorrow at 09:45 lies within the allowed range, so it must come back unchanged.
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 45);
        TimePicker2Activity picker = choose(at);
        picker.findViewById(R.id.btn_set_time).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Calendar got = Calendar.getInstance();
        got.setTime((Date) shadowOf(picker).getResultIntent().getSerializableExtra("$datetime"));
        assertEquals(at.get(Calendar.DAY_OF_YEAR), got.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, got.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, got.get(Calendar.MINUTE));
    }

    @Test
    public void timeTooSoonIsMovedAheadWithAWarning() {
        Calendar at = Calendar.getInstance();
        // A time an hour in the past is too soon: the screen warns and moves it forward.
        at.add(Calendar.HOUR_OF_DAY, -1);
        TimePicker2Activity picker = choose(at);
        assertEquals(string(R.string.msg_wrong_time_selected), errorShown(picker));
        picker.findViewById(R.id.btn_set_time).performClick();
        Calendar got = Calendar.getInstance();
        got.setTime((Date) shadowOf(picker).getResultIntent().getSerializableExtra("$datetime"));
        long ahead = got.getTimeInMillis() - System.currentTimeMillis();
        // The moved time must lie more than one minute and at most seven minutes ahead, on a whole
        // five-minute mark. For example, at 10:03 both 10:05 (two minutes ahead) and 10:10 (seven
        // minutes ahead) pass.
        assertTrue(ahead > 60000 && ahead <= 7 * 60000);
        assertEquals(0, got.get(Calendar.MINUTE) % 5);
    }

    @Test
    public void timeMoreThanThreeDaysAheadIsRefused() {
        Calendar at = Calendar.getInstance();
        // Four days ahead is past the three-day limit, so the screen refuses it with
        // msg_wrong_upper_limit_selected.
        at.add(Calendar.DAY_OF_MONTH, 4);
        TimePicker2Activity picker = choose(at);
        assertEquals(string(R.string.msg_wrong_upper_limit_selected), errorShown(picker));
    }
}
