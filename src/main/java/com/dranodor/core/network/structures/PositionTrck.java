/*
 * Serializable coordinate pair in doubles, with a heading, built from raw values, a map LatLng, an
 * Android Location or a Position.
 */
package com.dranodor.core.network.structures;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PositionTrck  implements Serializable {
	private static final long serialVersionUID = 4115610746035043478L;

    @SerializedName("LAT")
    public double LAT;
    @SerializedName("LON")
    public double LON;

    @SerializedName("HEADING")
    public int HEADING;

    public PositionTrck(double lat, double lon) {
        LAT = lat;
        LON = lon;
    }

    public PositionTrck(Position  p){
    	// Position keeps degrees times one million as ints, so dividing by 1000000.0 gives
    	// degrees, e.g. 56950000 becomes 56.95; the heading is not copied.
    	this.LAT = p.LAT/1000000.0;
    	this.LON = p.LON/1000000.0;
    }

    public PositionTrck(LatLng latLng) {
        LAT = latLng.latitude;
        LON = latLng.longitude;
    }

    public PositionTrck(Location location) {
        LAT = location.getLatitude();
        LON = location.getLongitude();
    }


}
