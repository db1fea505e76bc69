// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and never
// reaches the app under Robolectric. It keeps what the app sets so that tests can read it back.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator on 256-pixel tiles, the camera target at the centre of the padded map. */
public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        double n = Math.PI - 2.0 * Math.PI * worldY;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private double scale() {
        return 256.0 * Math.pow(2, map.getCameraPosition().zoom);
    }

    private double centerX() {
        int[] p = map.getPadding();
        return p[0] + (map.getWidth() - p[0] - p[2]) / 2.0;
    }

    private double centerY() {
        int[] p = map.getPadding();
        return p[1] + (map.getHeight() - p[1] - p[3]) / 2.0;
    }

    /**
     * Tilt and bearing are ignored here, unlike the real projection, so points come out as for a
     * flat camera facing north.
     */
    public Point toScreenLocation(LatLng location) {
        CameraPosition c = map.getCameraPosition();
        double scale = scale();
        double x = centerX() + (worldX(location.longitude) - worldX(c.target.longitude)) * scale;
        double y = centerY() + (worldY(location.latitude) - worldY(c.target.latitude)) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition c = map.getCameraPosition();
        double scale = scale();
        double wx = worldX(c.target.longitude) + (point.x - centerX()) / scale;
        double wy = worldY(c.target.latitude) + (point.y - centerY()) / scale;
        return new LatLng(latitude(wy), longitude(wx));
    }

    public VisibleRegion getVisibleRegion() {
        int w = map.getWidth();
        int h = map.getHeight();
        LatLng nearLeft = fromScreenLocation(new Point(0, h));
        LatLng nearRight = fromScreenLocation(new Point(w, h));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(w, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
