// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.core;

/** A map position: the centre in Mercator units (0..1), the scale (2^zoom) and the bearing. */
public class MapPosition {
    public double x = 0.5;
    public double y = 0.5;
    public double scale = 1;
    public float bearing;
    public float tilt;

    public MapPosition() {}

    public MapPosition(double latitude, double longitude, double scale) {
        setPosition(latitude, longitude);
        this.scale = scale;
    }

    public static double longitudeToX(double longitude) { return (longitude + 180.0) / 360.0; }

    public static double latitudeToY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public static double toLongitude(double x) { return x * 360.0 - 180.0; }

    public static double toLatitude(double y) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))); }

    public MapPosition setPosition(double latitude, double longitude) {
        x = longitudeToX(longitude);
        y = latitudeToY(latitude);
        return this;
    }

    public double getLatitude() { return toLatitude(y); }

    public double getLongitude() { return toLongitude(x); }

    public GeoPoint getGeoPoint() { return new GeoPoint(getLatitude(), getLongitude()); }

    public double getZoom() { return Math.log(scale) / Math.log(2); }

    public MapPosition setZoom(double zoom) {
        scale = Math.pow(2, zoom);
        return this;
    }

    public float getBearing() { return bearing; }

    public MapPosition setBearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    /** Centres on the box and takes the largest zoom that shows it in a view of the given size. */
    public void setByBoundingBox(BoundingBox box, int width, int height) {
        double minX = longitudeToX(box.getMinLongitude());
        double maxX = longitudeToX(box.getMaxLongitude());
        double minY = latitudeToY(box.getMaxLatitude());
        double maxY = latitudeToY(box.getMinLatitude());
        x = (minX + maxX) / 2;
        y = (minY + maxY) / 2;
        double span = Math.max((maxX - minX) / Math.max(1, width), (maxY - minY) / Math.max(1, height));
        scale = span <= 0 ? Math.pow(2, 20) : 1.0 / (span * 256.0);
    }

    public MapPosition copy(MapPosition other) {
        x = other.x;
        y = other.y;
        scale = other.scale;
        bearing = other.bearing;
        tilt = other.tilt;
        return this;
    }
}
