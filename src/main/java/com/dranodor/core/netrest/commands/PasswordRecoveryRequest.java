/*
 * Starts password recovery for an account given by Email and Login, without any session Key.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordRecoveryRequest extends Command implements Serializable {

    @SerializedName("Email")
    public String Email;

    @SerializedName("Login")
    public String Login;

    /**
     * No Key is sent, only Email and Login.
     */
    public PasswordRecoveryRequest() {
        // Neither Email nor Login is checked here, so either may be sent null.
        CMD = Command.PASSWORD_RECOVERY;
    }

}
