// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.tiling.source.bitmap;

import org.oscim.tiling.TileSource;

/** Raster tiles from url + tilePath, where {X}, {Y} and {Z} stand for the tile. */
public class BitmapTileSource extends TileSource {
    public static class Builder {
        private String url = "";
        private String tilePath = "/{Z}/{X}/{Y}.png";
        private int zoomMin = 0;
        private int zoomMax = 18;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tilePath(String tilePath) {
            this.tilePath = tilePath;
            return this;
        }

        public Builder zoomMin(int zoomMin) {
            this.zoomMin = zoomMin;
            return this;
        }

        public Builder zoomMax(int zoomMax) {
            this.zoomMax = zoomMax;
            return this;
        }

        public BitmapTileSource build() { return new BitmapTileSource(this); }
    }

    private final String url;
    private final String tilePath;

    private BitmapTileSource(Builder builder) {
        url = builder.url;
        tilePath = builder.tilePath;
        setZoomLevels(builder.zoomMin, builder.zoomMax);
    }

    public static Builder builder() { return new Builder(); }

    public String getUrl() { return url; }

    public String getTilePath() { return tilePath; }

    /** The address of one tile. */
    public String tileUrl(int x, int y, int zoom) {
        return url + tilePath.replace("{X}", String.valueOf(x)).replace("{Y}", String.valueOf(y)).replace("{Z}", String.valueOf(zoom));
    }
}
