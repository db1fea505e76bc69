package tracking

import android.content.Context
import android.content.res.Resources
import br.rastreasul.rastreasul.R
import map.MapType

/**
 * The map layers the user can pick, with the string naming each one: the layer list shows the
 * titles in this order, and a title maps back to its layer's map type.
 */
object MapTypeTitles {

    private val layers = listOf(
        MapType.JALBERIX_MAPS to R.string.map_type_jalberix,
        MapType.GOOGLE_MAPS to R.string.map_type_google,
        MapType.GOOGLE_MAPS_SATELLITE to R.string.map_type_google_satellite,
        MapType.GOOGLE_MAPS_TERRAIN to R.string.map_type_google_terrain,
        MapType.GOOGLE_MAPS_HYBRID to R.string.map_type_google_hybrid,
        MapType.OSM to R.string.map_type_osm,
        MapType.YANDEX to R.string.map_type_yandex
    )

    /** The title of the layer with this map type; an unknown or missing one gives the first layer's. */
    fun mapTypeTitleRes(mapType: Int?, context: Context): Int = titleRes(mapType)

    fun getMapTypeTitleResIds(resources: Resources): List<Int> = layers.map { it.second }

    /** The map type of the layer with this title; an unknown title gives the first layer's. */
    fun mapTypeOf(titleRes: Int): Int = (layers.firstOrNull { it.second == titleRes } ?: layers[0]).first.id

    fun titleRes(mapType: Int?): Int = (layers.firstOrNull { it.first.id == mapType } ?: layers[0]).second
}
