/*
 * Converts remote geofence models into data-layer objects. toGeoFenceData flattens the optional
 * bound into six nullable coordinates, unescapes only the description, and fills the last field
 * with a fixed false. The group mapping passes its description and member list through unchanged.
 * The list helpers map element by element and keep the input order.
 */
package app.geofence2

import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFencesGroup

/**
 * Returns null for null. Replacement order matters: "&amp;lt;" yields "&lt;", but "&amp;quot;"
 * yields a quote because &quot; is replaced after &amp;. On an exception the partly replaced text
 * is returned.
 */
fun unescapeXml(value: String?): String? {
    if (value == null) return null
    // None of the patterns or replacement strings contain regex metacharacters or $ group
    // references, so each step is a literal replace of every occurrence.
    var result = value
    try {
        result = Regex("&lt;").replace(result, "<")
        result = Regex("&gt;").replace(result, ">")
        result = Regex("&amp;").replace(result, "&")
        result = Regex("&nbsp;").replace(result, " ")
        result = Regex("&apos;").replace(result, "'")
        result = Regex("&quot;").replace(result, "\"")
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun GeoFence.toGeoFenceData(): GeoFenceData {
    // A null bound makes all six coordinates null.
    return GeoFenceData(
        id,
        resourceId,
        name,
        icon,
        unescapeXml(description),
        type,
        bound?.minX,
        bound?.minY,
        bound?.maxX,
        bound?.maxY,
        bound?.centerX,
        bound?.centerY,
        false
    )
}

fun GeoFencesGroup.toGeoFencesGroupData(): GeoFencesGroupData {
    return GeoFencesGroupData(
        id,
        resourceId,
        name,
        description,
        geoFences
    )
}

fun List<GeoFence>.toGeoFencesDataList(): List<GeoFenceData> = map { it.toGeoFenceData() }
fun List<GeoFencesGroup>.toGeoFencesGroupDataList(): List<GeoFencesGroupData> = map { it.toGeoFencesGroupData() }
