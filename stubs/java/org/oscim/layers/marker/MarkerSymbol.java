// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.layers.marker;

import org.oscim.backend.canvas.Bitmap;

public class MarkerSymbol {
    public enum HotspotPlace { NONE, CENTER, BOTTOM_CENTER, TOP_CENTER }

    private final Bitmap bitmap;
    private final HotspotPlace hotspot;
    private final boolean billboard;

    public MarkerSymbol(Bitmap bitmap, HotspotPlace hotspot, boolean billboard) {
        this.bitmap = bitmap;
        this.hotspot = hotspot;
        this.billboard = billboard;
    }

    public Bitmap getBitmap() { return bitmap; }

    public HotspotPlace getHotspot() { return hotspot; }

    public boolean isBillboard() { return billboard; }
}
