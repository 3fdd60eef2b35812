package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordRecoveryRequest extends Command implements Serializable {

    @SerializedName("Email")
    public String Email;

    @SerializedName("Login")
    public String Login;

    /**
     * Command code 103. No Key is sent, only Email and Login.
     */
    public PasswordRecoveryRequest() {
        CMD = 103;
    }

}
