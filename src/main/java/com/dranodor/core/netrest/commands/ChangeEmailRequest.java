/*
 * Request body asking to change the account email. It sends the Key and the new Email, with CMD
 * fixed to CHANGE_EMAIL by the constructor.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangeEmailRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("Email")
    public String Email;

    public ChangeEmailRequest() {
        super();
        CMD = Command.CHANGE_EMAIL;
    }

}
