/*
 * Reply carrying client cards grouped in a map. Outcome handling matches the other replies: zero
 * is success, 665 and 666 have shared messages, and other codes get a numbered generic message.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.utils.ClientCard;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class GetClientCardsResponse extends Command implements Serializable {

    /**
     * Gson reads a JSON object here, converting each member name to a Long key and each value to
     * an ArrayList of ClientCard.
     */
    @SerializedName("Cards")
    public Hashtable<Long,ArrayList<ClientCard>> Cards;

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
