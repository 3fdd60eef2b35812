/*
 * Request body for an address search. Gson writes each public field under its annotated key. The
 * constructor sets the inherited CMD to ADDRESS_SEARCH, so the command id goes out with the search
 * text and position.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressSearchRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;
    @SerializedName("SEARCH_STRING")
    public String SEARCH_STRING;
    @SerializedName("MAX_COUNT")
    public int MAX_COUNT;
    @SerializedName("Lat")
    public double Lat;
    @SerializedName("Lon")
    public double Lon;

    public AddressSearchRequest() {
        super();
        CMD = Command.ADDRESS_SEARCH;
    }

}
