/*
 * Reply to a password change, read only through the inherited ErrorCode.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class ChangePasswordResponse extends Command implements Serializable {

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    /**
     * Codes 1 to 3 have change-password strings. Unlike most replies here, 665 also uses a
     * change-password string rather than ec_common_665; 666 stays shared. Unknown codes such as 9
     * become "9 - " plus the generic text.
     */
    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_change_pass_01);
            case 2:
                return context.getString(R.string.ec_change_pass_02);
            case 3:
                return context.getString(R.string.ec_change_pass_03);
            case 665:
                return context.getString(R.string.ec_change_pass_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
