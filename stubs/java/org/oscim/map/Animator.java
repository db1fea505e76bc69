// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.map;

import org.oscim.core.BoundingBox;
import org.oscim.core.MapPosition;

public class Animator {
    private final Map map;

    Animator(Map map) { this.map = map; }

    public void animateTo(long duration, MapPosition position) { map.setMapPosition(position); }

    public void animateTo(MapPosition position) { map.setMapPosition(position); }

    public void animateTo(long duration, BoundingBox box) {
        MapPosition position = map.getMapPosition();
        position.setByBoundingBox(box, map.getWidth(), map.getHeight());
        map.setMapPosition(position);
    }

    public void animateZoom(long duration, double scaleBy, float pivotX, float pivotY) {
        MapPosition position = map.getMapPosition();
        position.scale *= scaleBy;
        map.setMapPosition(position);
    }
}
