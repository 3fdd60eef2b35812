package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetOrderRatingRequest extends Command implements Serializable {

    @SerializedName("HistoricalOrderId")
    public long HistoricalOrderId;

    @SerializedName("IsCurrentOrder")
    public boolean IsCurrentOrder;

    @SerializedName("Key")
    public String Key;

    @SerializedName("Rating")
    public int Rating;

    /**
     * Rating is a plain int with no range check here, and IsCurrentOrder defaults
     * to false.
     */
    public SetOrderRatingRequest() {
        CMD = Command.RATE_ORDER;
    }

}
