// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.map;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;

/** Projects between the map and the screen at the map position (256 px tiles). */
public class ViewController {
    private final Map map;
    private double minScale = 1;
    private double maxScale = Math.pow(2, 20);

    ViewController(Map map) { this.map = map; }

    public void toScreenPoint(GeoPoint geoPoint, Point out) {
        MapPosition position = map.getMapPosition();
        double size = 256.0 * position.scale;
        out.x = (MapPosition.longitudeToX(geoPoint.getLongitude()) - position.x) * size + map.getWidth() / 2.0;
        out.y = (MapPosition.latitudeToY(geoPoint.getLatitude()) - position.y) * size + map.getHeight() / 2.0;
    }

    public GeoPoint fromScreenPoint(float x, float y) {
        MapPosition position = map.getMapPosition();
        double size = 256.0 * position.scale;
        double mx = position.x + (x - map.getWidth() / 2.0) / size;
        double my = position.y + (y - map.getHeight() / 2.0) / size;
        return new GeoPoint(MapPosition.toLatitude(my), MapPosition.toLongitude(mx));
    }

    public int getMinZoomLevel() { return (int) Math.round(Math.log(minScale) / Math.log(2)); }

    public int getMaxZoomLevel() { return (int) Math.round(Math.log(maxScale) / Math.log(2)); }

    public void setMinZoomLevel(int zoom) { minScale = Math.pow(2, zoom); }

    public void setMaxZoomLevel(int zoom) { maxScale = Math.pow(2, zoom); }

    double clampScale(double scale) { return Math.max(minScale, Math.min(maxScale, scale)); }
}
