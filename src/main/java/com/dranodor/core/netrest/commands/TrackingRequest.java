/*
 * Sends tracked positions and ids under Key, and asks by default for distance and time in the
 * reply.
 */
package com.dranodor.core.netrest.commands;

import com.dranodor.core.network.structures.Ids;
import com.dranodor.core.network.structures.PositionTrck;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackingRequest extends Command implements Serializable {

    /**
     * The initializer runs before the constructor body, so every new request asks for distance and
     * time unless the caller clears it.
     */
    @SerializedName("DISTANCE_TIME")
    public boolean DISTANCE_TIME = true;

    @SerializedName("IDS")
    public Ids[] IDS;

    @SerializedName("Key")
    public String Key;

    @SerializedName("POS")
    public PositionTrck[] POS;

    public TrackingRequest() {
        // IDS and POS are left for the caller to fill.
        CMD = Command.TRACKING;
    }

}
