/*
 * Reply to a phone-change request, interpreted only through ErrorCode.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class ChangePhoneResponse extends Command implements Serializable {

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    /**
     * Codes 1 and 2 map to change-phone strings, and 665 and 666 to the shared ones. Any other
     * code, for example 5, yields "5 - " followed by the generic ec_common_xx text.
     */
    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_change_phone_01);
            case 2:
                return context.getString(R.string.ec_change_phone_02);
            case 665:
                return context.getString(R.string.ec_common_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
