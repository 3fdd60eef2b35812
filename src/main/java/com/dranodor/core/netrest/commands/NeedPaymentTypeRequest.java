/*
 * Tells the server which payment type to use for an order, identified by a history id or a shared
 * id, with an optional client card.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NeedPaymentTypeRequest extends Command implements Serializable {

    @SerializedName("ClientCard")
    public String ClientCard;

    /**
     * Defaults to 0 when unset, and 0 is still sent.
     */
    @SerializedName("HistoryOrderId")
    public long HistoryOrderId;

    @SerializedName("Key")
    public String Key;

    @SerializedName("PaymentType")
    public int PaymentType;

    @SerializedName("SharedOrderId")
    public long SharedOrderId;

    /**
     * HistoryOrderId, SharedOrderId and PaymentType default to 0 and are always
     * serialized, being primitives.
     */
    public NeedPaymentTypeRequest() {
        // Only the command code is set here, and every other field is left for the caller.
        CMD = Command.NEED_PAYMENT_TYPE;
    }

}
