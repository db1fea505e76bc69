// Stand-in for Yandex MapKit, which no registry reachable here serves: it keeps what the app sets
// (camera, map objects, listeners) so that it can be read back.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;
import java.util.ArrayList;
import java.util.List;

public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private final MapWindow window;
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final List<InputListener> inputListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0.0, 0.0), 1f, 0f, 0f);
    private boolean nightModeEnabled;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    Map(MapWindow window) { this.window = window; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void move(CameraPosition position) { move(position, null, null); }

    /**
     * The animation argument is ignored. MapKit animates the camera and reports intermediate
     * positions with finished false, but this stub jumps at once, calls each camera listener once
     * with finished true and calls the callback before returning.
     */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        float zoom = Math.max(getMinZoom(), Math.min(getMaxZoom(), position.getZoom()));
        cameraPosition = new CameraPosition(position.getTarget(), zoom, position.getAzimuth(), position.getTilt());
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, cameraPosition, CameraUpdateReason.APPLICATION, true);
        }
        if (callback != null) callback.onMoveFinished(true);
    }

    /** The camera that shows the whole geometry in the window. */
    public CameraPosition cameraPosition(Geometry geometry) {
        BoundingBox box = geometry.getBoundingBox();
        Point sw = box.getSouthWest();
        Point ne = box.getNorthEast();
        Point centre = new Point((sw.getLatitude() + ne.getLatitude()) / 2, (sw.getLongitude() + ne.getLongitude()) / 2);
        double dx = Math.abs(MapWindow.mercatorX(ne.getLongitude()) - MapWindow.mercatorX(sw.getLongitude()));
        double dy = Math.abs(MapWindow.mercatorY(ne.getLatitude()) - MapWindow.mercatorY(sw.getLatitude()));
        double width = Math.max(1, window.width());
        double height = Math.max(1, window.height());
        double span = Math.max(dx / width, dy / height);
        float zoom = span <= 0 ? getMaxZoom() : (float) (Math.log(1.0 / (span * 256.0)) / Math.log(2));
        return new CameraPosition(centre, Math.max(getMinZoom(), Math.min(getMaxZoom(), zoom)), 0f, 0f);
    }

    public VisibleRegion getVisibleRegion() {
        float w = window.width();
        float h = window.height();
        return new VisibleRegion(window.screenToWorld(new ScreenPoint(0, 0)), window.screenToWorld(new ScreenPoint(w, 0)),
                window.screenToWorld(new ScreenPoint(0, h)), window.screenToWorld(new ScreenPoint(w, h)));
    }

    public MapObjectCollection getMapObjects() { return mapObjects; }

    /**
     * Listeners are held here by strong references, unlike MapKit, which keeps them weakly, so a
     * listener the app does not retain can still fire here.
     */
    public void addCameraListener(CameraListener listener) { cameraListeners.add(listener); }

    public void removeCameraListener(CameraListener listener) { cameraListeners.remove(listener); }

    public void addInputListener(InputListener listener) { inputListeners.add(listener); }

    public void removeInputListener(InputListener listener) { inputListeners.remove(listener); }

    public float getMaxZoom() { return 21f; }

    public float getMinZoom() { return 0f; }

    public boolean isNightModeEnabled() { return nightModeEnabled; }

    public void setNightModeEnabled(boolean enabled) { nightModeEnabled = enabled; }

    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }

    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }

    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }

    public boolean isZoomGesturesEnabled() { return zoomGesturesEnabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }

    /** A tap on the map, as the real map reports it to the input listeners. */
    public void tap(Point point) {
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapTap(this, point);
    }

    /** A long tap on the map, as the real map reports it to the input listeners. */
    public void longTap(Point point) {
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapLongTap(this, point);
    }
}
