// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.core;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
