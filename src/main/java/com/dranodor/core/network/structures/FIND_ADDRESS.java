/*
 * Serializable address search result with an id, city, street, building and coordinates, mapped by
 * Gson names.
 */
package com.dranodor.core.network.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FIND_ADDRESS implements Serializable {
	private static final long serialVersionUID = 8011178612005332574L;

    @SerializedName("ID")
    public long ID;
    @SerializedName("CITY")
    public String CITY;
    @SerializedName("STREET")
    public String STREET;
    @SerializedName("BUILDING")
    public String BUILDING;
    @SerializedName("LAT")
    public double LAT;
    @SerializedName("LON")
    public double LON;

    public FIND_ADDRESS() {
    }

    @Override
    public String toString() {
    	// Formats street, building, then city, e.g. "Main 5, City"; a null field prints as "null".
    	return String.format("%s %s, %s", STREET, BUILDING, CITY);
    }
}
