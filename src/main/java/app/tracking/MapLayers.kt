package app.tracking

import android.content.Context
import flags.FeatureFlags
import map.MapType
import mapcontract.TileUrlTemplate

/** The map layer setting as the map screens use it. */
object MapLayers {

    /** The layer of [id]; an unknown id gives the server's own map. */
    fun fromId(id: Int): MapType = MapType.values().firstOrNull { it.id == id } ?: MapType.JALBERIX_MAPS

    /**
     * The layer id that can be shown for the stored setting [value]: unknown ids, Google layers
     * without Google maps and Yandex without its map kit fall back to the server's own map.
     */
    fun resolve(value: Int, context: Context): Int {
        val layer = fromId(value)
        val available = when (layer) {
            MapType.GOOGLE_MAPS, MapType.GOOGLE_MAPS_SATELLITE, MapType.GOOGLE_MAPS_TERRAIN,
            MapType.GOOGLE_MAPS_HYBRID -> FeatureFlags.isGoogleMapAvailable()
            MapType.YANDEX -> FeatureFlags.isYandexMapAvailable()
            MapType.JALBERIX_RENDER -> false
            else -> true
        }
        return if (available) layer.id else MapType.JALBERIX_MAPS.id
    }

    fun maxZoom(layer: MapType): Int = TileUrlTemplate.maxZoom(layer)
}
