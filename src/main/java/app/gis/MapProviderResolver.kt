/*
 * Derives a map provider name from a map URL by substring matching, returning an empty string when
 * nothing matches.
 */
package app.gis

object MapProviderResolver {
    /**
     * Checks run top to bottom and the first match wins, so a URL containing both g.amap and
     * map_google yields amap.
     */
    fun providerForUrl(name: String): String {
        return when {
            "g.amap" in name -> "amap"
            "map_arcgis" in name -> "arcgis"
            "map_google" in name -> "google"
            "g.here" in name -> "here"
            "map_yandex" in name -> "yandex"
            "map_w3w" in name -> "w3w"
            "map_webgis" in name -> "webgis"
            "map_visicom" in name -> "visicom"
            "g.mapbox" in name -> "mapbox"
            "g.namaa" in name -> "namaa"
            "map_luxena" in name -> "luxena"
            else -> ""
        }
    }

    /**
     * Recognizes only google, yandex and webgis; any other URL gives an empty string.
     */
    fun rasterProviderForUrl(name: String): String {
        return when {
            "map_google" in name -> "google"
            "map_yandex" in name -> "yandex"
            "map_webgis" in name -> "webgis"
            else -> ""
        }
    }
}
