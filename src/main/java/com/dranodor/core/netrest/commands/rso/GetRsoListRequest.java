/*
 * Request for the list of shared orders, carrying the key and a LAT/LON coordinate pair; the
 * constructor tags it with GET_RSO_LIST.
 */
package com.dranodor.core.netrest.commands.rso;

import com.dranodor.core.netrest.commands.Command;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetRsoListRequest extends Command implements Serializable
{
    @SerializedName("Key")
    public String Key;

    @SerializedName("LAT")
    public double LAT;

    @SerializedName("LON")
    public double LON;

    public GetRsoListRequest()
    {
        CMD = Command.GET_RSO_LIST;
    }
}
