package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.Trck;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply to a tracking request. It returns parallel arrays of addresses and tracks, the ids of
 * companies that did not connect, and two flags. The inherited ErrorCode gives success and a
 * localized status.
 */
public class TrackingResponse extends Command implements Serializable {

    @SerializedName("ADDR")
    public Addr[] ADDR;

    /**
     * Set from the reply itself, independent of the flag that was sent in the request.
     */
    @SerializedName("DISTANCE_TIME")
    public boolean DISTANCE_TIME;

    @SerializedName("HAS_RSO")
    public boolean HAS_RSO;

    /**
     * Gson leaves this null if the key is absent, rather than creating an empty list.
     */
    @SerializedName("NotConnectedCompanies")
    public ArrayList<Long> NotConnectedCompanies;

    @SerializedName("TRCK")
    public Trck[] TRCK;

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
                // Any code without its own case shows its number first, e.g. "2 - " plus the
                // generic text.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }
    }
}
