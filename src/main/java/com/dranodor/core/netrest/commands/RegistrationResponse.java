/*
 * Reply to a registration request, with no payload. The inherited ErrorCode drives both methods,
 * and getStatus knows seven registration-specific codes plus 666.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;

import java.io.Serializable;

public class RegistrationResponse extends Command implements Serializable {

    /**
     * Only 0 is success. Codes 1 to 7 each mean a distinct registration failure.
     */
    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        // Codes 1 to 7 map one-to-one to the ec_reg_01 to ec_reg_07 strings.
        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_reg_01);
            case 2:
                return context.getResources().getString(R.string.ec_reg_02);
            case 3:
                return context.getResources().getString(R.string.ec_reg_03);
            case 4:
                return context.getResources().getString(R.string.ec_reg_04);
            case 5:
                return context.getResources().getString(R.string.ec_reg_05);
            case 6:
                return context.getResources().getString(R.string.ec_reg_06);
            case 7:
                return context.getResources().getString(R.string.ec_reg_07);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Anything unlisted, including 665 and 8, shows its number first, e.g. "8 - " plus
                // the generic message.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
