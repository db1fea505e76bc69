// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.layers.marker;

import org.oscim.core.GeoPoint;

public class MarkerItem implements MarkerInterface {
    public final Object uid;
    public final String title;
    public final String description;
    public GeoPoint geoPoint;
    protected MarkerSymbol mMarker;
    private float rotation;

    public MarkerItem(Object uid, String title, String description, GeoPoint geoPoint) {
        this.uid = uid;
        this.title = title;
        this.description = description;
        this.geoPoint = geoPoint;
    }

    @Override
    public MarkerSymbol getMarker() { return mMarker; }

    public void setMarker(MarkerSymbol marker) { mMarker = marker; }

    @Override
    public GeoPoint getPoint() { return geoPoint; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getRotation() { return rotation; }
}
