package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationRequest extends Command implements Serializable {

    @SerializedName("Login")
    public String Login;

    @SerializedName("Password")
    public String Password;

    @SerializedName("Telephone")
    public String Telephone;

    /**
     * With Gson's default settings, any of Login, Password or Telephone left
     * null is omitted.
     */
    public RegistrationRequest() {
        CMD = Command.REGISTRATION;
    }

}
