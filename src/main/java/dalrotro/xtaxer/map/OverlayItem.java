/*
 * Pairs a map coordinate with the drawable that marks it, and reports whether that coordinate is
 * exactly 0,0.
 */
package dalrotro.xtaxer.map;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

public class OverlayItem {
	public LatLng latLon; 	// geographical coordinates
	public Drawable marker; // overlay marker
	
	public OverlayItem(LatLng _latLon, Drawable _marker)
	{
		latLon = _latLon;
		marker = _marker;
	}


    public boolean hasZeroCoords() {
        return latLon.latitude == 0 && latLon.longitude == 0;
    }

}
