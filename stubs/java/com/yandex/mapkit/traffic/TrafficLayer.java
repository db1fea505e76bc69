// Stand-in for Yandex MapKit, which no registry reachable here serves: it keeps what the app sets
// (camera, map objects, listeners) so that it can be read back.
package com.yandex.mapkit.traffic;

public class TrafficLayer {
    private boolean trafficVisible;

    public boolean isTrafficVisible() { return trafficVisible; }

    public void setTrafficVisible(boolean visible) { trafficVisible = visible; }
}
