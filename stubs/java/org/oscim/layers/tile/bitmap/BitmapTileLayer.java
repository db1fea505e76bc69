// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.layers.tile.bitmap;

import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.tiling.TileSource;

public class BitmapTileLayer extends Layer {
    private final TileSource tileSource;

    public BitmapTileLayer(Map map, TileSource tileSource) {
        super(map);
        this.tileSource = tileSource;
    }

    public TileSource getTileSource() { return tileSource; }
}
