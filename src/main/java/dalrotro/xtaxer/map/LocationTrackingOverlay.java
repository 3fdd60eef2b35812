/*
 * Keeps a single location marker on a Google map and refreshes its icon or position from a time
 * value. Both update methods share one rule: a new time value removes the marker and adds a fresh
 * one with a new icon, while an unchanged time only moves the existing marker. updateLocation
 * picks a packaged drawable by the time divided by 60 and remembers the last time in prevTime.
 * updateLocation2 instead writes the time as text onto a mutable copy of the bitmap given to the
 * constructor, and it treats only 0 as unchanged. locationMarker is the shared state for both
 * methods and for disable, which takes the marker off the map.
 */
package dalrotro.xtaxer.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dalrotro.xtaxer.R;

public class LocationTrackingOverlay {

    private String TAG = LocationTrackingOverlay.class.getSimpleName();

    private GoogleMap gmap;
    /**
     * The one marker on the map; null until the first update adds it.
     */
    private Marker locationMarker;
    private Canvas canvas;
    /**
     * originalBitmap is the template and is never drawn on; convertedBitmap is the copy that
     * updateLocation2 draws onto and hands to the marker.
     */
    private Bitmap originalBitmap, convertedBitmap;
    private int drawId;
    private Paint paint;
    /**
     * Starts at 0, so a first updateLocation call with time 0 takes the "same time" branch and
     * creates the marker there, because locationMarker is still null.
     */
    private int prevTime = 0;

    public LocationTrackingOverlay(GoogleMap map, Bitmap bitmap) {
        Log.d(TAG, "Creating LocationTrackingOverlay...");
        prevTime = 0;
        gmap = map;
        originalBitmap = bitmap;
        // The copy must be mutable for a Canvas to draw on it; until updateLocation2 draws text,
        // this plain copy is what a time-0 call uses as the icon.
        convertedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // Paint text size is in pixels, so the drawn label does not scale with screen density.
        paint.setTextSize(15);
    }

    public void updateLocation(double lat, double lng, int time) {
        Log.d(TAG, String.format("Update location with %f, %f, %d...", lat, lng, time));
        // The icon is fixed when the marker is added, so a changed time replaces the whole marker
        // rather than just moving it.
        if (time != prevTime) {
            Log.d(TAG, "new time received");
            if (locationMarker != null)
                locationMarker.remove();
            prevTime = time;
            Log.i(TAG, "adding new marker");
            // Integer division turns the time into a step, e.g. 125 / 60 = 2, which maps to
            // ic_1103; from -59 to 59 the step is 0, and -90 gives -1, which falls to the default
            // icon.
            locationMarker = gmap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(getIconResourceId(time / 60))));
        } else {
            Log.d(TAG, "the same time received");
            // Reached on a first call whose time equals prevTime (0 at start), when no marker
            // exists yet to move.
            if (locationMarker == null) {
                Log.w(TAG, "marker is null, creating new one");
                locationMarker = gmap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(getIconResourceId(time / 60))));
                return;
            }
            Log.w(TAG, "marker not null, updating position");
            locationMarker.setPosition(new LatLng(lat, lng));
        }
    }

    /**
     * Ignores prevTime: every non-zero time redraws and replaces the marker, even when it repeats
     * the previous value, and 0 means "keep the icon, only move".
     */
    public void updateLocation2(double lat, double lng, long time) {
        Log.d(TAG, String.format("Update location with %f, %f, %d...", lat, lng, time));
        if (time != 0) {
            if (locationMarker != null)
                locationMarker.remove();
            // A fresh copy of the template on each redraw keeps earlier text from piling up on the
            // same bitmap.
            convertedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(convertedBitmap);
            // Text starts at x = width / 5 with its baseline at y = height * 3 / 7, in integer
            // maths, e.g. a 70×70 bitmap gives x = 14, y = 30.
            canvas.drawText(String.valueOf(time), canvas.getWidth() / 5, canvas.getHeight() * 3 / 7, paint);
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(convertedBitmap));
            locationMarker = gmap.addMarker(markerOptions);
        } else {
            if (locationMarker == null) {
                // With time 0 and no marker, the icon is whatever convertedBitmap holds: the last
                // drawn label, or the blank copy from the constructor.
                MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(convertedBitmap));
                locationMarker = gmap.addMarker(marker);
                return;
            }
            locationMarker.setPosition(new LatLng(lat, lng));
        }
    }

    /**
     * Takes the marker off the map if one was added; with no marker it only logs a warning.
     */
    public void disable() {
        Log.d(TAG, "disable()");
        if (locationMarker != null)
            locationMarker.remove();
        else
            Log.w(TAG, "location marker = null");
    }

    public void enable() {
    }

    /**
     * Maps steps 0 to 19 to their own drawable each; every other value, negative or 20 and above,
     * gets ic_1000.
     */
    private int getIconResourceId(int time) {
        switch (time) {
            case 0:
                return R.drawable.ic_1115;
            case 1:
                return R.drawable.ic_1109;
            case 2:
                return R.drawable.ic_1103;
            case 3:
                return R.drawable.ic_1097;
            case 4:
                return R.drawable.ic_1091;
            case 5:
                return R.drawable.ic_1085;
            case 6:
                return R.drawable.ic_1079;
            case 7:
                return R.drawable.ic_1073;
            case 8:
                return R.drawable.ic_1067;
            case 9:
                return R.drawable.ic_1061;
            case 10:
                return R.drawable.ic_1060;
            case 11:
                return R.drawable.ic_1054;
            case 12:
                return R.drawable.ic_1048;
            case 13:
                return R.drawable.ic_1042;
            case 14:
                return R.drawable.ic_1036;
            case 15:
                return R.drawable.ic_1030;
            case 16:
                return R.drawable.ic_1024;
            case 17:
                return R.drawable.ic_1018;
            case 18:
                return R.drawable.ic_1012;
            case 19:
                return R.drawable.ic_1006;
            default:
                return R.drawable.ic_1000;
        }
    }

}
