package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignOutRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    /**
     * Command code 113. Only Key is sent.
     */
    public SignOutRequest() {
        CMD = 113;
    }

}
