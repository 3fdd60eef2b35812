/*
 * Reply to a login. On success it carries the Key that later requests send in their own Key field,
 * plus Companies, DefaultCompanyId, NotConnectedCompanies, version strings, a push URL, RSO limits
 * and two booleans. isSuccess and getStatus read only the inherited ErrorCode.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.network.structures.Cmps;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EntranceToSystemResponse extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("CVER")
    public String CVER;
    @SerializedName("MCC")
    public String MCC;
    @SerializedName("DefaultCompanyId")
    public long DefaultCompanyId;
    /**
     * Companies is an array of Cmps objects, while NotConnectedCompanies is a separate list of
     * plain Long values.
     */
    @SerializedName("Companies")
    public Cmps[] Companies;
    @SerializedName("NotConnectedCompanies")
    public List<Long> NotConnectedCompanies;
    @SerializedName("PUSH_URL")
    public String PUSH_URL;
    @SerializedName("APPLE_VER")
    public String APPLE_VER;
    @SerializedName("ANDROID_VER")
    public String ANDROID_VER;
    @SerializedName("RSO_DELAY")
    public double RSO_DELAY;
    @SerializedName("RSO_MAX_SEAT_COUNT")
    public int RSO_MAX_SEAT_COUNT;
    @SerializedName("ShowAllCars")
    public boolean ShowAllCars;
    /**
     * A primitive boolean, so it reads false when the JSON omits it.
     */
    @SerializedName("NeedChangePassword")
    public boolean NeedChangePassword;

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    /**
     * Codes 1 to 6 map to login strings, and 666 maps to the shared one. There is no 665 case, so
     * 665 shows as "665 - " plus the generic text, like any other unlisted code.
     */
    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 1:
                return context.getString(R.string.ec_enter_01);
            case 2:
                return context.getString(R.string.ec_enter_02);
            case 3:
                return context.getString(R.string.ec_enter_03);
            case 4:
                return context.getString(R.string.ec_enter_04);
            case 5:
                return context.getString(R.string.ec_enter_05);
            case 6:
                return context.getString(R.string.ec_enter_06);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
