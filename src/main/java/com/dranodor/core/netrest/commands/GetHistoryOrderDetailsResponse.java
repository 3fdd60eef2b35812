/*
 * Holds the server's reply to a history-order-details request. Gson fills Order from the "Order"
 * key, and the inherited ErrorCode drives both checks. isSuccess is true only when that code is 0,
 * and getStatus turns the same code into a localized message from the app's string resources.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.network.structures.HistoryOrderData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetHistoryOrderDetailsResponse extends Command implements Serializable {

    @SerializedName("Order")
    public HistoryOrderData Order;

    /**
     * Success means ErrorCode is exactly 0. Every other value, including negatives, counts as a
     * failure.
     */
    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {

        switch (ErrorCode) {
            case 0:
                return context.getResources().getString(R.string.ec_common_ok);
            case 1:
                return context.getResources().getString(R.string.ec_get_horder_details_01);
            case 2:
                return context.getResources().getString(R.string.ec_get_horder_details_02);
            case 665:
                return context.getResources().getString(R.string.ec_common_665);
            case 666:
                return context.getResources().getString(R.string.ec_common_666);
            default:
                // Unlisted codes keep their number in the message. For example, ErrorCode 7 yields
                // "7 - " followed by the generic text.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
