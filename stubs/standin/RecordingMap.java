// Stand-in for the Google Maps renderer, which cannot run here (no Play services, no GL surface):
// a real GoogleMap built on a recording map delegate, with the marker, bitmap-descriptor, camera and
// projection delegates that the app's overlays reach. It keeps the markers that the app adds (with
// their icon: a resource id or a bitmap), moves and removes, and the camera target, so that a run or a test can read what the map would show.
// The host hands its `map` to the screen's onMapReady.
package standin;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordingMap implements InvocationHandler {

    /** Screen pixels per degree of the flat projection. */
    private static final double PIXELS_PER_DEGREE = 100000;

    public static class MarkerRecord implements InvocationHandler {
        public volatile LatLng position;
        public volatile Object icon;
        public volatile boolean removed;
        private volatile Object tag;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "remove":
                    removed = true;
                    return null;
                case "setPosition":
                    position = (LatLng) args[0];
                    return null;
                case "getPosition":
                    return position;
                case "zze": // setTag
                    tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                case "zzk": // getTag
                    return ObjectWrapper.wrap(tag);
                case "getId":
                    return "m" + System.identityHashCode(this);
                case "zzj": // equals(other) and hashCode()
                    return args == null ? System.identityHashCode(proxy) : (Object) (args[0] == proxy);
                // Any other marker call is ignored and answers false, zero or null, so icon or
                // title changes made after adding are lost, unlike a real marker.
                default:
                    return defaultValue(method.getReturnType());
            }
        }
    }

    public final List<MarkerRecord> markers = new CopyOnWriteArrayList<>();
    public volatile LatLng camera = new LatLng(0, 0);
    public final GoogleMap map;

    public RecordingMap() {
        InvocationHandler wrapArgument = (proxy, method, args) ->
                args == null ? ObjectWrapper.wrap(null) : ObjectWrapper.wrap(args[0]);
        BitmapDescriptorFactory.zza(proxy(zze.class, wrapArgument));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, wrapArgument));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
    }

    /** Positions of the markers that are on the map now. */
    public List<LatLng> shownMarkers() {
        List<LatLng> shown = new ArrayList<>();
        for (MarkerRecord marker : markers) {
            if (!marker.removed) shown.add(marker.position);
        }
        return shown;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "addMarker":
                MarkerRecord marker = new MarkerRecord();
                MarkerOptions options = (MarkerOptions) args[0];
                marker.position = options.getPosition();
                marker.icon = options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zzb());
                markers.add(marker);
                return proxy(zzt.class, marker);
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // Only a new target or camera position moves the camera here; zoom and scroll
                // updates are dropped and animate callbacks never run, unlike a real map.
                Object update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                if (update instanceof LatLng) camera = (LatLng) update;
                if (update instanceof CameraPosition) camera = ((CameraPosition) update).target;
                return null;
            case "getCameraPosition":
                // Zoom always reads 15 and tilt and bearing 0 in this stub, unlike a real map.
                return new CameraPosition(camera, 15, 0, 0);
            case "getProjection":
                // A flat projection with the camera target at screen point (0, 0), not the real
                // map's Mercator projection measured from its view's corner.
                return proxy(IProjectionDelegate.class, (p, m, a) -> {
                    if (m.getName().equals("toScreenLocation")) {
                        LatLng at = (LatLng) a[0];
                        return ObjectWrapper.wrap(new Point(
                                (int) Math.round((at.longitude - camera.longitude) * PIXELS_PER_DEGREE),
                                (int) Math.round((camera.latitude - at.latitude) * PIXELS_PER_DEGREE)));
                    }
                    if (m.getName().equals("fromScreenLocation")) {
                        Point at = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                        return new LatLng(camera.latitude - at.y / PIXELS_PER_DEGREE,
                                camera.longitude + at.x / PIXELS_PER_DEGREE);
                    }
                    return defaultValue(m.getReturnType());
                });
            default:
                // Other map calls, clear included, do nothing here; a real map removes all markers
                // on clear.
                return defaultValue(method.getReturnType());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(RecordingMap.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }
}
