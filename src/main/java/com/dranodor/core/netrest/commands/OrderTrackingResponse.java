/*
 * Reply to an order-tracking poll. It bundles up to four parts read by Gson from their JSON keys:
 * the car, end-of-trip data, a payment demand and the order data. Any part missing from the JSON
 * stays null. isSuccess and getStatus read the inherited ErrorCode, with only the shared codes
 * listed.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.netrest.structures.CarData;
import com.dranodor.core.netrest.structures.EndOfTrip;
import com.dranodor.core.netrest.structures.NeedPayment;
import com.dranodor.core.netrest.structures.TrackingOrderData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderTrackingResponse extends Command implements Serializable {

    /**
     * Null whenever the server omits "Car", so callers must check before use.
     */
    @SerializedName("Car")
    public CarData Car;

    @SerializedName("EndOfTrip")
    public EndOfTrip EndOfTrip;

    @SerializedName("NeedPayment")
    public NeedPayment NeedPayment;

    @SerializedName("OrderData")
    public TrackingOrderData OrderData;

    /**
     * Only code 0 counts as success, and a successful reply may still leave some parts null.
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
                // All codes without their own case show their number, e.g. "1 - " plus the generic
                // text.
                return ErrorCode + " - " + context.getResources().getString(R.string.ec_common_xx);
        }

    }

}
