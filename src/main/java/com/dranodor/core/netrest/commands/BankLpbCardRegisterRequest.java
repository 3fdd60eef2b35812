/*
 * Request body for registering a card. It carries the Key and a CardType object, and the
 * constructor sets CMD to LPB_CARD_REGISTER before the fields are filled.
 */
package com.dranodor.core.netrest.commands;

import com.dranodor.core.lpb.structures.CardType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankLpbCardRegisterRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("Card")
    public CardType Card;

    public BankLpbCardRegisterRequest() {
        super();
        CMD = Command.LPB_CARD_REGISTER;
    }

}
