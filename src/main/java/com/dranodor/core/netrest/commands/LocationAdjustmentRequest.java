/*
 * Sends a batch of tracked positions under Key. The constructor tags the request with the
 * LOC_ADJUSTMENT command code.
 */
package com.dranodor.core.netrest.commands;

import com.dranodor.core.network.structures.PositionTrck;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationAdjustmentRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    /**
     * The array is left null until the caller fills it.
     */
    @SerializedName("POS")
    public PositionTrck[] POS;

    public LocationAdjustmentRequest() {
        CMD = Command.LOC_ADJUSTMENT;
    }

}
