package com.dranodor.core.netrest.commands;

import com.dranodor.core.network.structures.PositionTrck;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetNearestAddressRequest extends Command implements Serializable {

    @SerializedName("CompanyId")
    public long CompanyId;

    @SerializedName("Key")
    public String Key;

    @SerializedName("Pos")
    public PositionTrck Pos;

    /**
     * CompanyId, Key and Pos are left for the caller to set.
     */
    public GetNearestAddressRequest() {
        CMD = Command.GET_NEAREST_ADDRESS;
    }

}
