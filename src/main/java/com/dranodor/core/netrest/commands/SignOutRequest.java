/*
 * Ends the session identified by Key under the SIGN_OUT command code.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignOutRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    /**
     * Only Key is sent.
     */
    public SignOutRequest() {
        CMD = Command.SIGN_OUT;
    }

}
