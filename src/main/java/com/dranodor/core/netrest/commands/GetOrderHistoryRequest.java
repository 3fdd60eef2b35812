package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetOrderHistoryRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    /**
     * Fixes the command code at 23. Only Key is carried alongside it.
     */
    public GetOrderHistoryRequest() {
        CMD = 23;
    }

}
