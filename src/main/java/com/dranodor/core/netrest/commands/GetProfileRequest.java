/*
 * Asks the server for the profile tied to Key. The constructor tags it with the GET_PROFILE
 * command code.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetProfileRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    /**
     * The request carries only Key.
     */
    public GetProfileRequest() {
        CMD = Command.GET_PROFILE;
    }

}
