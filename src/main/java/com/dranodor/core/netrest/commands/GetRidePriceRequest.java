package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetRidePriceRequest extends Command implements Serializable {

    @SerializedName("CompanyIds")
    public List<Long> CompanyIds;

    @SerializedName("Key")
    public String Key;

    @SerializedName("Lat")
    public double Lat;

    @SerializedName("LatDest")
    public double LatDest;

    @SerializedName("Lon")
    public double Lon;

    @SerializedName("LonDest")
    public double LonDest;

    /**
     * Lat, Lon, LatDest and LonDest are plain doubles, so unset coordinates go
     * out as 0.0.
     */
    public GetRidePriceRequest() {
        CMD = Command.GET_PRICE_FOR_RIDE;
    }

}
