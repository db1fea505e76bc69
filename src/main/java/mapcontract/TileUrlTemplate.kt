package mapcontract

import map.MapType
import java.util.Locale

/**
 * The tile address of a map layer. {X}, {Y} and {Z} stand for the tile column, row and zoom, {G}
 * for the inverted zoom (17 - zoom) that the server's render layer takes. Server layers are
 * relative to the server's base URL; OSM is absolute.
 */
class TileUrlTemplate(private val layer: MapType) {

    /** The template for the session [sid], tiles drawn at [scale] (screen density), [hdpi] 1 for dense tiles. */
    fun build(sid: String, scale: Float, hdpi: Long): String {
        return when (layer) {
            MapType.JALBERIX_RENDER -> "/avl_render/{X}_{Y}_{G}/" + sid + ".png"
            MapType.OSM -> "https://tile.openstreetmap.org/{Z}/{X}/{Y}.png"
            else -> "/gis_render/{Z}/{X}/{Y}.png?scale=" + String.format(Locale.US, "%.1f", scale) +
                "&hdpi=" + hdpi + "&sid=" + sid
        }
    }

    /** The part put before the template: the server's base URL without a trailing slash, or nothing for OSM. */
    fun resolveBaseUrl(baseUrl: String): String {
        return if (layer == MapType.OSM) "" else baseUrl.trimEnd('/')
    }

    companion object {
        fun maxZoom(layer: MapType): Int {
            return when (layer) {
                MapType.OSM -> 19
                MapType.JALBERIX_MAPS -> 18
                MapType.JALBERIX_RENDER -> 17
                else -> 21
            }
        }
    }
}
