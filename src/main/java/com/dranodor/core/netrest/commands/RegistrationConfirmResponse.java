package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

/**
 * Reply to a registration confirmation, with no payload. isSuccess tests the inherited ErrorCode
 * for 0, and getStatus maps codes 1 to 3 and 666 to messages.
 */
public class RegistrationConfirmResponse extends Command implements Serializable {

    public boolean isSuccess() {
        // Any non-zero code, including 665, is a failure.
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_reg_conf_01);
            case 2:
                return context.getResources().getString(R.string.ec_reg_conf_02);
            case 3:
                return context.getResources().getString(R.string.ec_reg_conf_03);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Code 665 has no case here, so it shows as "665 - " followed by the generic text.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
