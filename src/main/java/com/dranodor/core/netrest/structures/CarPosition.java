/*
 * Car location record: latitude and longitude as doubles plus heading, distance and time as longs,
 * each bound to its JSON key.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarPosition implements Serializable
{
    @SerializedName("Lat")
    public double Lat;

    @SerializedName("Lon")
    public double Lon;

    @SerializedName("Heading")
    public long Heading;

    @SerializedName("Distance")
    public long Distance;

    @SerializedName("Time")
    public long Time;
}
