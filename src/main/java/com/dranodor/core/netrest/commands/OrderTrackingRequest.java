/*
 * Polls the state of the current order under Key, sending the device position as Lat and Lon.
 */
package com.dranodor.core.netrest.commands;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderTrackingRequest extends Command implements Serializable {

    @SerializedName("Key")
    public String Key;

    @SerializedName("Lat")
    public double Lat;

    @SerializedName("Lon")
    public double Lon;

    /**
     * Lat and Lon are sent even when unset, as 0.0.
     */
    public OrderTrackingRequest() {
        // Lat and Lon stay 0.0 unless the caller sets them.
        CMD = Command.ORDER_TRACKING;
    }

}
