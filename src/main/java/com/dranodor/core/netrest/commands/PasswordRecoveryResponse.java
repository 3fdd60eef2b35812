package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

/**
 * Reply to password recovery, with no payload. Codes 1 to 3 and 666 have messages, while 665 has
 * no case of its own here.
 */
public class PasswordRecoveryResponse extends Command implements Serializable {

    public boolean isSuccess() {
        // True only when ErrorCode is 0.
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_pwd_rec_01);
            case 2:
                return context.getResources().getString(R.string.ec_pwd_rec_02);
            case 3:
                return context.getResources().getString(R.string.ec_pwd_rec_03);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Because 665 is not listed, it lands here and reads "665 - " plus the generic
                // message.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
