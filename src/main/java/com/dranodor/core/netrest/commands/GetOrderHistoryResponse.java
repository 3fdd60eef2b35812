/*
 * Deserialized reply to an order-history request, with the short order entries in Orders.
 * isSuccess and getStatus both read the inherited ErrorCode. This command has no specific codes,
 * so getStatus only knows 0, 665 and 666.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.network.structures.HistoryOrderShort;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetOrderHistoryResponse extends Command implements Serializable {

    /**
     * Gson leaves this list null when the "Orders" key is absent, so an empty history is not
     * guaranteed to be an empty list.
     */
    @SerializedName("Orders")
    public ArrayList<HistoryOrderShort> Orders;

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
                // Every other code, including 1, is shown as "<code> - " followed by the generic
                // text.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
