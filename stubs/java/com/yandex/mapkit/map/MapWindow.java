// Stand-in for Yandex MapKit, which no registry reachable here serves: it keeps what the app sets
// (camera, map objects, listeners) so that it can be read back.
package com.yandex.mapkit.map;

import android.view.View;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.Point;

/** The window of a MapView: projects points to the screen (Web Mercator, 256 px tiles). */
public class MapWindow {
    private final View view;
    private final Map map;
    private ScreenRect focusRect;

    public MapWindow(View view) {
        this.view = view;
        this.map = new Map(this);
    }

    public Map getMap() { return map; }

    public int width() { return view.getWidth(); }

    public int height() { return view.getHeight(); }

    public ScreenRect getFocusRect() { return focusRect; }

    public void setFocusRect(ScreenRect focusRect) { this.focusRect = focusRect; }

    static double mercatorX(double longitude) { return (longitude + 180.0) / 360.0; }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double worldSize() { return 256.0 * Math.pow(2, map.getCameraPosition().getZoom()); }

    /**
     * This projection ignores the camera's azimuth and tilt and puts the target at the view's
     * centre, whereas MapKit's projection follows a rotated or tilted camera.
     */
    public ScreenPoint worldToScreen(Point point) {
        Point target = map.getCameraPosition().getTarget();
        double size = worldSize();
        double x = (mercatorX(point.getLongitude()) - mercatorX(target.getLongitude())) * size + width() / 2.0;
        double y = (mercatorY(point.getLatitude()) - mercatorY(target.getLatitude())) * size + height() / 2.0;
        return new ScreenPoint((float) x, (float) y);
    }

    public Point screenToWorld(ScreenPoint screenPoint) {
        Point target = map.getCameraPosition().getTarget();
        double size = worldSize();
        double mx = mercatorX(target.getLongitude()) + (screenPoint.getX() - width() / 2.0) / size;
        double my = mercatorY(target.getLatitude()) + (screenPoint.getY() - height() / 2.0) / size;
        double longitude = mx * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new Point(latitude, longitude);
    }
}
