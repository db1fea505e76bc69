// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.core;

public class BoundingBox {
    private final double minLatitude;
    private final double minLongitude;
    private final double maxLatitude;
    private final double maxLongitude;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
    }

    public double getMinLatitude() { return minLatitude; }

    public double getMinLongitude() { return minLongitude; }

    public double getMaxLatitude() { return maxLatitude; }

    public double getMaxLongitude() { return maxLongitude; }
}
