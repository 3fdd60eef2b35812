/*
 * Shows one car on a Google Map and moves it as new positions arrive. The first updateLocation
 * adds the marker, using the bitmap if one was given or else the drawable resource. Later calls
 * animate it over 10 s with the same filter and tag-based cancellation as the multi-car overlay.
 * The int overload takes microdegrees, the double overload degrees.
 */
package dalrotro.xtaxer.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dranodor.core.utils.Log;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class CarTrackingOverlay
{
	private GoogleMap gmap;

	/**
	 * Null until the first update and again after disable.
	 */
	private Marker carMarker = null;
	
	private String TAG = CarTrackingOverlay.class.getSimpleName();

	/**
	 * Only one of these is set by a constructor; a non-null bm takes precedence over drawId.
	 */
	private int drawId;
	private Bitmap bm;

	private final Handler handler = new Handler();
	
	public CarTrackingOverlay(GoogleMap map, int mapIcon)
	{
		Log.d(TAG, "Creating CarTrackingOverlay...");
		this.gmap = map;
		this.drawId = mapIcon;
	}

	public CarTrackingOverlay(GoogleMap map, Bitmap bm)
	{
		Log.d(TAG, "Creating CarTrackingOverlay...");
		this.gmap = map;
		this.bm = bm;
	}
	
	/**
	 * Microdegrees, e.g. 55755800 becomes 55.7558 degrees.
	 */
	public void updateLocation(int lat, int lon)
	{
		Log.d(TAG, String.format(Locale.getDefault(), "Update location with %d, %d...",lat,lon));
		if (carMarker==null)
		{
			carMarker = gmap.addMarker(new MarkerOptions().position(new LatLng(lat/1e6, lon/1e6)).
					anchor(0.5f, 0.5f).icon(bm != null ? BitmapDescriptorFactory.fromBitmap(bm) : BitmapDescriptorFactory.fromResource(drawId)));
		}
		else
		{
			animateMarker(carMarker, new LatLng(lat/1e6, lon/1e6));
		}
	}

	public void updateLocation(double lat, double lon)
	{
		Log.d(TAG, String.format(Locale.getDefault(), "Update location with %f, %f...",lat,lon));
		if (carMarker==null)
		{
			carMarker = gmap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).
					anchor(0.5f, 0.5f).icon(bm != null ? BitmapDescriptorFactory.fromBitmap(bm) : BitmapDescriptorFactory.fromResource(drawId)));
		}
		else
		{
			animateMarker(carMarker, new LatLng(lat, lon));
		}
	}

	/**
	 * Ignores moves of 5 m or less, cancels the animation stored in the marker tag, then
	 * interpolates linearly from the pixel-snapped start to toPosition over 10 s at 16 ms frames.
	 */
	private synchronized void animateMarker(final Marker marker, final LatLng toPosition)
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
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 10000;
		final Interpolator interpolator = new LinearInterpolator();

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

				if (t<1.0)
					handler.postDelayed(this, 16);
			}
		};

		marker.setTag(runnable);
		handler.post(runnable);
	}

	/**
	 * True when the two points are 5 m or less apart by Location.distanceBetween.
	 */
	private boolean filterPosition(LatLng current, LatLng next)
	{
		Log.d(TAG, "filterPosition()");
		float[] results = new float[1];
		Location.distanceBetween(current.latitude, current.longitude, next.latitude, next.longitude, results);
		return results[0] <= 5;
	}

	public void disable()
	{
		// Removes the marker from the map so it is not left visible when the reference is dropped.
		if (carMarker != null)
			carMarker.remove();
		// the next update adds the marker again
		carMarker = null;
	}

	public void enable()
	{
		
	}
}
