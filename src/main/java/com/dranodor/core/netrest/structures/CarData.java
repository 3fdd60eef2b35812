/*
 * Serializable record of a car and its driver, with the car's location nested as a CarPosition
 * under the Position key; each field is bound to its JSON key by @SerializedName.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarData implements Serializable
{
    @SerializedName("CarNr")
    public String CarNr;

    @SerializedName("CarType")
    public String CarType;

    @SerializedName("CarBoardNr")
    public String CarBoardNr;

    @SerializedName("DriverName")
    public String DriverName;

    @SerializedName("DriverSurname")
    public String DriverSurname;

    @SerializedName("DriverRegCode")
    public String DriverRegCode;

    @SerializedName("Position")
    public CarPosition Position;
}
