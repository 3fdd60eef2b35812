/*
 * Request body for a password change. It carries the Key, the OldPassword and the new Password,
 * and the constructor sets CMD to CHANGE_PASSWORD.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePasswordRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("OldPassword")
    public String OldPassword;
    @SerializedName("Password")
    public String Password;

    public ChangePasswordRequest() {
        super();
        CMD = Command.CHANGE_PASSWORD;
    }

}
