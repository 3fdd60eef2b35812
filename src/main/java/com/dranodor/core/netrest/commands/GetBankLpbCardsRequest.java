/*
 * Request body that lists the user's bank cards. It sends only the Key, with CMD set to
 * GET_BANK_LPB_CARDS.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetBankLpbCardsRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    public GetBankLpbCardsRequest() {
        super();
        CMD = Command.GET_BANK_LPB_CARDS;
    }

}
