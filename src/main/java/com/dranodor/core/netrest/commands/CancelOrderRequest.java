/*
 * Request body for cancelling an order: only the Key, with CMD set to CANCEL_ORDER in the
 * constructor.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CancelOrderRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    public CancelOrderRequest() {
        super();
        CMD = Command.CANCEL_ORDER;
    }

}
