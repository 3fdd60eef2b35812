package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetOrderHistoryRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    /**
     * Only Key is carried alongside the command code.
     */
    public GetOrderHistoryRequest() {
        CMD = Command.GET_ORDER_HISTORY;
    }

}
