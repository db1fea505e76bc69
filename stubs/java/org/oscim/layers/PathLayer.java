// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.layers;

import java.util.ArrayList;
import java.util.List;
import org.oscim.core.GeoPoint;
import org.oscim.map.Map;

public class PathLayer extends Layer {
    private final List<GeoPoint> points = new ArrayList<>();
    private final int lineColor;
    private final float lineWidth;

    public PathLayer(Map map, int lineColor, float lineWidth) {
        super(map);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
    }

    public void setPoints(List<GeoPoint> points) {
        this.points.clear();
        this.points.addAll(points);
    }

    public List<GeoPoint> getPoints() { return new ArrayList<>(points); }

    public int getLineColor() { return lineColor; }

    public float getLineWidth() { return lineWidth; }
}
