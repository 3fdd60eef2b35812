/*
 * Reply to a ride-price request: Distance and Time for the ride, plus a table of Prices. isSuccess
 * and getStatus both read the inherited ErrorCode, and code 1 has its own message.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

public class GetRidePriceResponse extends Command implements Serializable {

    /**
     * Both Distance and Time are whole numbers, so any fractional part in the JSON would not fit
     * these fields.
     */
    @SerializedName("Distance")
    public long Distance;

    /**
     * JSON object keys arrive as strings, and Gson converts them to Long keys here. Each price is
     * kept as text, not as a number.
     */
    @SerializedName("Prices")
    public Hashtable<Long, String> Prices;

    @SerializedName("Time")
    public long Time;

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_get_ride_price_01);
            case 665:
                return context.getResources().getString(R.string.ec_common_665);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Codes outside 0, 1, 665 and 666 fall through here, e.g. "2 - " plus the generic
                // text.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
