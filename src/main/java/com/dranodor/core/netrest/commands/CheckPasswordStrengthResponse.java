/*
 * Reply to a password-strength check carrying a numeric Score and an IsPasswordApplied flag next
 * to the inherited ErrorCode.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckPasswordStrengthResponse extends Command implements Serializable {

    @SerializedName("Score")
    public int Score;
    @SerializedName("IsPasswordApplied")
    public boolean IsPasswordApplied;

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    /**
     * There is no 665 case here. A 665 therefore falls to the default branch and shows "665 - "
     * plus the generic text.
     */
    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_check_pass_01);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

    /**
     * The result is the server's IsPasswordApplied flag as received. Score is not consulted.
     */
    public boolean isEnoughStrength() {
        return IsPasswordApplied;
    }

}
