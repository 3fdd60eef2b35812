/*
 * Reply to a profile fetch, holding the profile read from the "ProfileV2" key. The inherited
 * ErrorCode decides success, and getStatus turns it into a localized message from the shared
 * common strings only.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.structures.ProfileV2;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetProfileResponse extends Command implements Serializable {

    @SerializedName("ProfileV2")
    public ProfileV2 ProfileV2;

    /**
     * True only for code 0, and ProfileV2 is meaningful only then.
     */
    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 665:
                return context.getResources().getString(R.string.ec_common_665);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Unknown codes print their number first, so 12 becomes "12 - " followed by the
                // generic message.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
