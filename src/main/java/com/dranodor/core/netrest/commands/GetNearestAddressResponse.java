/*
 * Carries the reply to a nearest-address lookup, with ADDR read from the "ADDR" key. The inherited
 * ErrorCode decides success, and getStatus maps it to a localized message, with 1 as the only
 * command-specific case.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.network.structures.Addr;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetNearestAddressResponse extends Command implements Serializable {

    @SerializedName("ADDR")
    public Addr ADDR;

    /**
     * Only code 0 counts as success, so ADDR should be read only after this returns true.
     */
    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_get_nearest_address_01);
            case 665:
                return context.getResources().getString(R.string.ec_common_665);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Any code without its own case, such as 3, becomes "3 - " plus the generic
                // message.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
