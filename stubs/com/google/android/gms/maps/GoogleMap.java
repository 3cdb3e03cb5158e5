// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK for Android). It is not a
// renderer: it draws nothing and loads no base map. It keeps what the code gives it - markers,
// polygons, lines, ground and tile overlays, the camera, the map type, the settings and the
// listeners - in package-level fields, so a run (a test in this package) can read them back and
// fire the listeners itself, e.g. a map click through onMapClickListener. Camera moves are applied
// at once and reported to the camera listeners on the main thread, as the SDK does. The base map
// never reports it finished loading: the OnMapLoadedCallback is only stored.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every camera change goes through constrain and then reportCameraMove. reportCameraMove posts the
 * move, change and idle callbacks to the main thread together after each move. The SDK reports
 * idle only once an animation or gesture has ended, so code waiting for idle runs sooner here than
 * on a device.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * These zoom limits are fixed here, whereas in the SDK the maximum zoom depends on the map
     * type and the camera target.
     */
    private static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 2f;

    /** The view of the SupportMapFragment that shows this map (its size makes the projection). */
    View view;

    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    final List<GroundOverlay> groundOverlays = new CopyOnWriteArrayList<>();
    final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();

    CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    float minZoomPreference = MIN_ZOOM;
    LatLngBounds latLngBoundsForCameraTarget;
    int mapType = MAP_TYPE_NORMAL;
    boolean indoorEnabled = true;
    boolean myLocationEnabled;
    Location myLocation;
    final UiSettings uiSettings = new UiSettings();

    LocationSource locationSource;
    InfoWindowAdapter infoWindowAdapter;
    OnMapClickListener onMapClickListener;
    OnMapLoadedCallback onMapLoadedCallback;
    OnCameraChangeListener onCameraChangeListener;
    OnCameraMoveListener onCameraMoveListener;
    OnCameraIdleListener onCameraIdleListener;
    OnMarkerClickListener onMarkerClickListener;
    OnPolygonClickListener onPolygonClickListener;
    OnPolylineClickListener onPolylineClickListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    GoogleMap(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, groundOverlays);
        groundOverlays.add(overlay);
        return overlay;
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, shape and overlay; the camera, settings and listeners stay. */
    public final void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        groundOverlays.clear();
        tileOverlays.clear();
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : cameraPosition.target;
        float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
        cameraPosition = constrain(target, zoom);
        reportCameraMove();
    }

    /** Without a renderer there is nothing to animate: the camera is moved at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        if (cameraPosition.zoom < this.minZoomPreference) {
            cameraPosition = constrain(cameraPosition.target, cameraPosition.zoom);
            reportCameraMove();
        }
    }

    public final void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        latLngBoundsForCameraTarget = bounds;
        if (bounds != null && !bounds.contains(cameraPosition.target)) {
            cameraPosition = constrain(cameraPosition.target, cameraPosition.zoom);
            reportCameraMove();
        }
    }

    private CameraPosition constrain(LatLng target, float zoom) {
        zoom = Math.max(minZoomPreference, Math.min(MAX_ZOOM, zoom));
        LatLngBounds bounds = latLngBoundsForCameraTarget;
        if (bounds != null && !bounds.contains(target)) {
            double lat = Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, target.latitude));
            double lng = Math.max(bounds.southwest.longitude, Math.min(bounds.northeast.longitude, target.longitude));
            target = new LatLng(lat, lng);
        }
        return new CameraPosition(target, zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    private void reportCameraMove() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraMoveListener != null) {
                    onCameraMoveListener.onCameraMove();
                }
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public final Projection getProjection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        float density = view == null ? 1f : view.getResources().getDisplayMetrics().density;
        return new Projection(cameraPosition, width, height, density);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    /**
     * This returns the argument it was given, while the SDK returns false when indoor maps could
     * not be enabled, for instance because another map already has them.
     */
    public final boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return enabled;
    }

    /**
     * As in the SDK, turning the my-location layer on needs a location permission (else a
     * SecurityException), and the layer takes its position from the LocationSource while it is on.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    private boolean hasLocationPermission() {
        if (view == null) {
            return false;
        }
        Context context = view.getContext();
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With no source set, the stub's my-location layer never gets a position. The SDK falls back
     * to its built-in location provider when the source is null.
     */
    public final void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(myLocationListener);
        }
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {

        void onCameraMove();
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {

        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {

        void onPolylineClick(Polyline polyline);
    }
}
