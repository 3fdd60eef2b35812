/*
 * Reply to an address search. Gson fills FINDED_ADDRESSES and the inherited ErrorCode from the
 * JSON. isSuccess tells whether ErrorCode is zero, and getStatus turns the code into a localized
 * message.
 */
package com.dranodor.core.netrest.commands;

import android.content.Context;

import com.dranodor.core.R;
import com.dranodor.core.network.structures.FIND_ADDRESS;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressSearchResponse extends Command implements Serializable {

    @SerializedName("FINDED_ADDRESSES")
    public FIND_ADDRESS[] FINDED_ADDRESSES;

    public boolean isSuccess() {
        return (ErrorCode == 0);
    }

    /**
     * Codes 665 and 666 map to shared messages. Any other nonzero code, for example 42, becomes
     * "42 - " followed by the generic ec_common_xx text.
     */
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
