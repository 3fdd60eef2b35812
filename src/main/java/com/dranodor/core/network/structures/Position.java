/*
 * Serializable vehicle position from the server, holding integer coordinates, a time, a distance,
 * a heading and a car key. The two getters split the car key at its first underscore, the part
 * before it giving a company number and the part after it a car number.
 */
package com.dranodor.core.network.structures;

import com.dranodor.core.utils.Log;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Position  implements Serializable {
	private static final long serialVersionUID = -5911997662259275217L;
	private final String  TAG = Position.class.getSimpleName();

    @SerializedName("LAT")  public int  LAT;
    @SerializedName("LON")  public int  LON;
    @SerializedName("TIME") public long TIME;
    @SerializedName("DIST") public long DIST;
    @SerializedName("HEADING") public int HEADING;
    @SerializedName("CAR_ID") public String  CAR_ID;

    public Position(int lat, int lon) {
        this.LAT = lat;
        this.LON = lon;
    }

    public int getCarCompanyId(){
        // CAR_ID must not be null; with no underscore the result is -1, and so is a prefix that is
        // not an int.
        int sep = CAR_ID.indexOf('_');
        if(sep!=-1){
            try {
                return Integer.parseInt(CAR_ID.substring(0, sep));
            } catch (NumberFormatException e) {
                Log.e(TAG, "cannot convert car company id to int", e);
                return -1;
            }
        }
        return -1;
    }

    public int getCarId(){
        int sep = CAR_ID.indexOf('_');
        if(sep!=-1){
            try {
                // Takes everything after the first underscore, so "12_345" gives 345, while
                // "12_3_4" fails to parse, is logged and gives -1.
                return Integer.parseInt(CAR_ID.substring(sep + 1));
            } catch (NumberFormatException e) {
                Log.e(TAG, "cannot convert car id to int", e);
                return -1;
            }
        }
        return -1;
    }
}
