package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetProfileRequest extends Command implements Serializable {

    @SerializedName("Avatar")
    public String Avatar;

    @SerializedName("FacebookToken")
    public String FacebookToken;

    @SerializedName("Key")
    public String Key;

    @SerializedName("Language")
    public String Language;

    @SerializedName("Name")
    public String Name;

    @SerializedName("Surname")
    public String Surname;

    /**
     * With Gson's default settings, fields left null are left out of the JSON
     * rather than sent as empty.
     */
    public SetProfileRequest() {
        CMD = Command.SET_PROFILE;
    }

}
