/*
 * Request body for validating a client card against an order. It sends the Key, the Price as a
 * double, a long BrandId, a Language string and the CardNumber. The constructor sets CMD to
 * CLIENT_CARD_VALIDATION.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientCardValidationRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("Price")
    public double Price;
    @SerializedName("BrandId")
    public long BrandId;
    @SerializedName("Language")
    public String Language;
    @SerializedName("CardNumber")
    public String CardNumber;

    public ClientCardValidationRequest() {
        super();
        CMD = Command.CLIENT_CARD_VALIDATION;
    }

}
