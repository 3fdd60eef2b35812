/*
 * Holds process-wide location state in static fields: the last device fix, and a manually chosen
 * coordinate that callers such as TrackingTimer prefer while manual mode is on.
 */
package com.dranodor.core.navigation;

import android.content.Context;
import android.location.Location;

import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.utils.Log;
import com.google.android.gms.maps.model.LatLng;

public class CurrentLocation {
	public static Context context;
	private static Location mCurrentLocation = null;
	private static boolean isManualocation = false;
	private static LatLng manualLocation = null;
	private static Addr manualAddress=null;

	
	public static Location getCurrentLocation() {
		return mCurrentLocation;
	}
	
	public static void setCurrentLocation(Location location) {
		Log.d("LOC", "set current location = "+((location != null) ? location.toString() : location));
		mCurrentLocation = location;
	}
	
	public static boolean isManualLocationMode() {
		return isManualocation;
	}

	public static void setManualLocationMode(boolean manual) {
		Log.d("LOC", "set manual location mode = "+manual);
		isManualocation = manual;
	}
	
	public static LatLng getManualLocation() {
		// Turning manual mode off hides the stored coordinate without clearing it, so turning it
		// back on brings the old point back.
		if (isManualocation) return manualLocation;
		return null;
	}
	
	public static void setManualLocation(LatLng coord) {
		// coord must be non-null because its toString is logged before it is stored; setting a
		// point also switches manual mode on.
		Log.d("LOC", "set manual location = "+coord.toString());
		isManualocation = true;
		manualLocation = coord;
	}
}
