// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.tiling;

public abstract class TileSource {
    private int zoomMin = 0;
    private int zoomMax = 20;

    public int getZoomLevelMin() { return zoomMin; }

    public int getZoomLevelMax() { return zoomMax; }

    protected void setZoomLevels(int min, int max) {
        zoomMin = min;
        zoomMax = max;
    }
}
