// Stand-in for Yandex MapKit, which no registry reachable here serves: it keeps what the app sets
// (camera, map objects, listeners) so that it can be read back.
package com.yandex.mapkit;

import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.traffic.TrafficLayer;

public class MapKit {
    public TrafficLayer createTrafficLayer(MapWindow mapWindow) { return new TrafficLayer(); }

    public void onStart() {}

    public void onStop() {}
}
