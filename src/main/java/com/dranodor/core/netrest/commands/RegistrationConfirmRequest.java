/*
 * Confirms a registration by sending Login with Key, under the REGISTRATION_CONFIRM command code.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationConfirmRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    @SerializedName("Login")
    public String Login;

    /**
     * Sends Login together with Key.
     */
    public RegistrationConfirmRequest() {
        // Login and Key remain null until the caller assigns them.
        CMD = Command.REGISTRATION_CONFIRM;
    }

}
