/*
 * Reply to a card validation. The card verdict and the call outcome are separate: IsValid and the
 * Error text describe the card, while ErrorCode, read by isSuccess and getStatus, describes
 * whether the command itself went through. The echoed CardNumber comes back alongside them.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientCardValidationResponse extends Command implements Serializable {

    @SerializedName("IsValid")
    public boolean IsValid;
    @SerializedName("Error")
    public String Error;
    @SerializedName("CardNumber")
    public String CardNumber;

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    /**
     * Code 1 has its own card-validation string, and 665 and 666 use the shared ones. Any other
     * nonzero code, say 8, is shown as "8 - " plus the generic text.
     */
    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_card_validation_01);
            case 665:
                return context.getString(R.string.ec_common_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
