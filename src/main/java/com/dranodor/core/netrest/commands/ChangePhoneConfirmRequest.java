/*
 * Request body that confirms a phone change by sending the Key and the SmsKey, with CMD set to
 * CHANGE_PHONE_CONFIRM.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePhoneConfirmRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("SmsKey")
    public String SmsKey;

    public ChangePhoneConfirmRequest() {
        super();
        CMD = Command.CHANGE_PHONE_CONFIRM;
    }

}
