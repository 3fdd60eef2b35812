/*
 * Serializable address with city, street, house and coordinates, mapped by Gson through short
 * keys; it can be built from an address search result and turned into a display string.
 */
package com.dranodor.core.network.structures;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Addr implements Serializable {
	private static final long serialVersionUID = 1000310730806710742L;

	@SerializedName("ACTY")
    public String ACTY;
    @SerializedName("ASTR")
    public String ASTR;
    @SerializedName("AHM")
    public String AHM;
    @SerializedName("LAT")
    public double LAT;
    @SerializedName("LON")
    public double LON;

    public Addr () {
    }

    /**
     * Copies each field of the search result one to one, so fa must not be null.
     */
    public Addr(FIND_ADDRESS fa) {
        ACTY  = fa.CITY;
        ASTR  = fa.STREET;
        AHM  = fa.BUILDING;
        LAT  = fa.LAT;
        LON  = fa.LON;
    }

    //for order details
    public String toOrderDetailsString(){
        return ASTR + " " + AHM;
    }

    public String getCity() {
        return ACTY;
    }

    public void setCity(String city){
        ACTY = city;
    }

    public String getStreet(){
        return ASTR;
    }

    public void setStreet(String street){
        ASTR = street;
    }

    public String getHome(){
        return AHM ;
    }
    public void setHome(String home){
        AHM  = home;
    }

    @Override
    public String toString(){
        // With no city the string is just street and house, e.g. "Main 5"; with a city it becomes
        // "City, Main 5".
        if(TextUtils.isEmpty(ACTY))
            return ASTR + " " + AHM;
        else
            return ACTY+", "+ASTR+" "+ AHM;
    }
}
