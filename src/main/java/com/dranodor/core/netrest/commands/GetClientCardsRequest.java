/*
 * Request body for fetching client cards. It sends the Key, a list of Long BrandIds and a Language
 * string, and the constructor sets CMD to GET_CLIENT_CARDS.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetClientCardsRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("BrandIds")
    public List<Long> BrandIds;
    @SerializedName("Language")
    public String Language;

    public GetClientCardsRequest() {
        super();
        CMD = Command.GET_CLIENT_CARDS;
    }

}
