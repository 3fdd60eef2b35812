/*
 * Request body for one past order's details. It sends the Key and a long OrderId, and the
 * constructor sets CMD to GET_HISTORY_ORDER_DETAILS.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetHistoryOrderDetailsRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("OrderId")
    public long OrderId;

    public GetHistoryOrderDetailsRequest() {
        super();
        CMD = Command.GET_HISTORY_ORDER_DETAILS;
    }

}
