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
     * Each instance is tagged with command 13. CompanyId, Key and Pos are left for the caller to
     * set.
     */
    public GetNearestAddressRequest() {
        CMD = 13;
    }

}
