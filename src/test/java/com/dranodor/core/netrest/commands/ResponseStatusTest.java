/*
 * Checks that EntranceToSystemResponse.getStatus turns an error code into the app's localized
 * text. Codes the sign-in reply knows map to their own string resources. A code it has no text for
 * comes back as the number, a dash and the common fallback text.
 */
package com.dranodor.core.netrest.commands;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dranodor.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseStatusTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh reply with only ErrorCode set, so the text that getStatus returns depends on
     * that code alone.
     */
    private String status(int errorCode) {
        EntranceToSystemResponse response = new EntranceToSystemResponse();
        response.ErrorCode = errorCode;
        return response.getStatus(context);
    }

    @Test
    public void errorCodesBecomeTheirTexts() {
        assertEquals(context.getString(R.string.ec_common_ok), status(0));
        assertEquals(context.getString(R.string.ec_enter_02), status(2));
        assertEquals(context.getString(R.string.ec_common_666), status(666));
        // the sign-in reply has no 665 text of its own
        assertEquals("665 - " + context.getString(R.string.ec_common_xx), status(665));
    }
}
