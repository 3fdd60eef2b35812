/*
 * Request body that starts a phone change. It sends the Key and the new Telephone, and the
 * constructor sets CMD to CHANGE_PHONE.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePhoneRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("Telephone")
    public String Telephone;

    public ChangePhoneRequest() {
        super();
        CMD = Command.CHANGE_PHONE;
    }

}
