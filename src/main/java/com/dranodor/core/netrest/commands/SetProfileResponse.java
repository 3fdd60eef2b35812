/*
 * Reply to a profile update, returning the stored profile under "ProfileV2". Success and the
 * localized status both come from the inherited ErrorCode, with only the shared codes listed.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.structures.ProfileV2;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetProfileResponse extends Command implements Serializable {

    @SerializedName("ProfileV2")
    public ProfileV2 ProfileV2;

    /**
     * ProfileV2 should be trusted only when this returns true.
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
                // An unlisted code such as 1 is shown as "1 - " plus the generic message.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
