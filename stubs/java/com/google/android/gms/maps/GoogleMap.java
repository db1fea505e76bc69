// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and never
// reaches the app under Robolectric. It keeps what the app sets so that tests can read it back.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, polylines, tile overlays, map type, style, padding and camera. Camera moves apply
 * at once; the idle listener and animation callbacks run from the main looper afterwards.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private MapStyleOptions mapStyle;
    private float minZoomPreference = 2f;
    private float maxZoomPreference = 21f;
    private boolean idlePending;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    int getWidth() { return view.getWidth(); }
    int getHeight() { return view.getHeight(); }
    int[] getPadding() { return padding; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }

    public UiSettings getUiSettings() { return uiSettings; }
    public Projection getProjection() { return new Projection(this); }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // This always reports success and keeps the style without parsing it, whereas the real map
        // returns false when the style JSON has problems.
        return true;
    }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }

    /** Removes every marker, polyline and tile overlay. */
    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void setMinZoomPreference(float zoom) {
        minZoomPreference = zoom;
        if (maxZoomPreference < zoom) maxZoomPreference = zoom;
        moveTo(camera);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoomPreference = zoom;
        if (minZoomPreference > zoom) minZoomPreference = zoom;
        moveTo(camera);
    }

    public void resetMinMaxZoomPreference() {
        minZoomPreference = 2f;
        maxZoomPreference = 21f;
    }

    /**
     * These limits are fixed at 2 and 21 here, while the real map's limits depend on the camera
     * location and the map type.
     */
    public float getMinZoomLevel() { return 2f; }
    public float getMaxZoomLevel() { return 21f; }

    public CameraPosition getCameraPosition() { return camera; }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.apply(this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The duration is ignored here, so the camera jumps at once and onFinish follows from the main
     * looper, where the real map animates over that time.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        animateCamera(update, callback);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveTo(update.apply(this));
        if (callback != null) {
            handler.post(new Runnable() {
                @Override public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * This does nothing here, because every move has already finished, so a callback still queued
     * gets onFinish where the real map would call onCancel.
     */
    public void stopAnimation() { }

    /**
     * Moves requested by the app fire no onCameraMoveStarted here, unlike the real map, which
     * reports REASON_DEVELOPER_ANIMATION, so only dragMap announces a move start.
     */
    private void moveTo(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (!idlePending) {
            idlePending = true;
            handler.post(new Runnable() {
                @Override public void run() {
                    idlePending = false;
                    if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    // Stand-in accessors: what the app has put on the map, and the user's taps.

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<TileOverlay> getTileOverlays() { return new ArrayList<>(tileOverlays); }
    public MapStyleOptions getMapStyle() { return mapStyle; }
    public float getMaxZoomPreference() { return maxZoomPreference; }
    public float getMinZoomPreference() { return minZoomPreference; }

    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void clickMap(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    public void longClickMap(LatLng latLng) {
        if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(latLng);
    }

    public void dragMap(LatLng target) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        moveTo(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }
}
