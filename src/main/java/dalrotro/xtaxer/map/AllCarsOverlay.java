/*
 * Keeps one Google Maps marker per car id in step with successive batches of Trck positions. On
 * each update, cars already shown animate toward their new position, cars no longer reported are
 * removed, and new cars get a marker with their company's icon. Positions are integer microdegrees
 * divided by 1e6. Animations run on a Handler at about 16 ms per frame, and each marker's tag
 * holds its current animation Runnable so a newer update can cancel it.
 */
package dalrotro.xtaxer.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.network.structures.Position;
import com.dranodor.core.network.structures.Trck;
import com.dranodor.core.utils.Log;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class AllCarsOverlay
{
	private final String TAG = AllCarsOverlay.class.getSimpleName();
	private GoogleMap gmap;
	private Context context;
	/**
	 * Maps CAR_ID to its marker; every key's marker is on the map until clearAll or updateAllCars
	 * removes it.
	 */
	private Hashtable<String, Marker> markers = new Hashtable<>();

	/**
	 * Runs animation frames on the thread that created the overlay.
	 */
	private final Handler handler = new Handler();

	public AllCarsOverlay(GoogleMap gmap, Context context)
	{
		Log.i(TAG, "Creating AllCarsOverlay");
		this.gmap = gmap;
		this.context = context;
	}

	/**
	 * Removes each marker from the map before emptying the table, so no marker stays visible
	 * without an entry.
	 */
	public synchronized void clearAll()
	{
		Log.i(TAG,"Clear all");
		Enumeration<String> carIds = markers.keys();
		String carId;
		while (carIds.hasMoreElements()) 
		{
			carId = carIds.nextElement();
			markers.get(carId).remove();
		}
		markers.clear();
	}

	public synchronized void updateAllCars(Trck[] trck)
	{
		Log.d(TAG, "updateAllCars()");
		// Flattens all tracks into one table keyed by CAR_ID; if an id appears twice, the later
		// position wins.
		Hashtable<String, Position> newValues = new Hashtable<>();
		for (Trck aTrck : trck) {
			for (Position car : aTrck.POS)
				newValues.put(car.CAR_ID, car);
		}

		String carId;
        Enumeration<String> oldKeys = markers.keys();

		Set<String> removedCars = new HashSet<>();

        // iterate through active markers (oldKeys)
        while (oldKeys.hasMoreElements())
        {
            carId = oldKeys.nextElement();
            
            if (newValues.containsKey(carId))
            {
				// update markers
				animateMarker(markers.get(carId),
						new LatLng(newValues.get(carId).LAT/1e6, newValues.get(carId).LON/1e6),
						newValues.get(carId).HEADING);
            }
			else // remove old marker
			{
				// Removal from the table is deferred to removedCars so the enumeration of markers
				// is not changed mid-walk.
				markers.get(carId).remove();
				removedCars.add(carId);
			}
        }
		markers.keySet().removeAll(removedCars);

        // iterate through all new cars
        Enumeration<String> newKeys = newValues.keys();
		// Adds markers only for ids not already present, so cars animated above are skipped here.
		while (newKeys.hasMoreElements()) {
			carId = newKeys.nextElement();
			if (!markers.containsKey(carId)) // add a new marker
			{
				// The company drawable must be a BitmapDrawable; any other type throws
				// ClassCastException at the cast.
				Drawable carDrawable = CompanyManager.getById(newValues.get(carId).getCarCompanyId()).getCarMarker(context);
				// Anchor 0.5, 0.5 centres the icon on the car position.
				Marker newMarker = gmap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).
						position(new LatLng(newValues.get(carId).LAT/1e6, newValues.get(carId).LON/1e6)).
						icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) carDrawable).
								getBitmap())));

				markers.put(newValues.get(carId).CAR_ID, newMarker);
			}
		}
    }
	
	/**
	 * Skips moves of 5 m or less; otherwise cancels any running animation and moves the marker
	 * linearly over 10 s from its current spot, with a frame every 16 ms. E.g. 2500 ms in, t is
	 * 0.25, so the marker is a quarter of the way to toPosition.
	 */
	private synchronized void animateMarker(final Marker marker, final LatLng toPosition, final int heading)
	{
		Log.d(TAG, "animate marker");
		if (filterPosition(marker.getPosition(), toPosition))
		{
			Log.d(TAG, "filtered position");
			return;
		}

		final long start = SystemClock.uptimeMillis();
		Projection proj = gmap.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
    	// The start is the marker's position projected to screen pixels and back, so it is snapped
    	// to the pixel grid.
    	final LatLng startLatLng = proj.fromScreenLocation(startPoint);
    	final long duration = 10000;
    	final Interpolator interpolator = new LinearInterpolator();

		// The tag holds the Runnable of the previous animation; removing its callbacks stops it,
		// so two animations never move one marker at once.
		Object tag = marker.getTag();
		if (tag!=null)
		{
			Log.d(TAG, "cancel animation");
			Runnable runnable = (Runnable)tag;
			handler.removeCallbacks(runnable);
		}

		Runnable runnable = new Runnable()
    	{
    		@Override public void run() 
        	{
        		long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed/duration);
                double lng = t * toPosition.longitude + (1-t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1-t) * startLatLng.latitude;

                marker.setPosition(new LatLng(lat, lng));
				
                // Frames keep being posted until t reaches 1.
                if (t<1.0)
                    handler.postDelayed(this, 16);
        	}
    	};

		marker.setTag(runnable);
		handler.post(runnable);
	}

	/**
	 * Distance in metres from Location.distanceBetween; e.g. a 3 m jump returns true and is
	 * ignored.
	 */
	private boolean filterPosition(LatLng current, LatLng next)
	{
		Log.d(TAG, "filterPosition()");
		float[] results = new float[1];
		Location.distanceBetween(current.latitude, current.longitude, next.latitude, next.longitude, results);
		return results[0] <= 5;
	}
}
