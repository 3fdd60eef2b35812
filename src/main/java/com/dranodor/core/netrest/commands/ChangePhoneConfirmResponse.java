/*
 * Reply to a phone-change confirmation. Zero means success. getStatus gives code 1 its own string,
 * shares 665 and 666, and turns any other code into "code - generic text".
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class ChangePhoneConfirmResponse extends Command implements Serializable {

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_change_phone_confirm_01);
            case 665:
                return context.getString(R.string.ec_common_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
