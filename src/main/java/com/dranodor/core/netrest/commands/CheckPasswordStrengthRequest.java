/*
 * Request body for checking a password's strength. It holds only Password, with no Key, and CMD is
 * set to CHECK_PASSWORD.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckPasswordStrengthRequest extends Command implements Serializable {

    @SerializedName("Password")
    public String Password;

    public CheckPasswordStrengthRequest() {
        super();
        CMD = Command.CHECK_PASSWORD;
    }

}
