/*
 * Reply listing bank cards. Gson builds Cards from the JSON array, and ErrorCode drives isSuccess
 * and getStatus in the same way as the other replies.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.lpb.structures.CardType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBankLpbCardsResponse extends Command implements Serializable {

    /**
     * Holds CardType objects, the same type that BankLpbCardRegisterRequest sends. The list stays
     * null if the JSON has no "Cards" key.
     */
    @SerializedName("Cards")
    public ArrayList<CardType> Cards;

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    public String getStatus(Context context) {
        switch (ErrorCode) {
            case 0:
                return context.getString(R.string.ec_common_ok);
            case 665:
                return context.getString(R.string.ec_common_665);
            case 666:
                return context.getString(R.string.ec_common_666);
            default:
                return ErrorCode + " - " + context.getString(R.string.ec_common_xx);
        }
    }

}
