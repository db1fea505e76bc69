/*
 * Declares a session-scoped store of geofences, groups and geofence details. The session id is
 * read and set through getSid and setSid. Lists can be read, replaced, saved or removed, and
 * geofences can be looked up at a longitude and latitude point.
 */
package app.geofence

import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData

interface GeoFenceService {
    fun getSid(): String?
    fun setSid(sid: String)
    fun refresh()
    fun sync()
    fun clearCache()
    fun getGeoFences(): List<GeoFenceData>
    fun getGroups(): List<GeoFencesGroupData>
    /**
     * Takes longitude before latitude.
     */
    fun findGeoFencesAt(longitude: Double, latitude: Double): List<GeoFenceDetailsData>
    /**
     * Fills a caller-supplied list instead of returning one.
     */
    fun collectGeoFencesAt(
        longitude: Double,
        latitude: Double,
        result: MutableList<GeoFenceDetailsData>
    )

    fun replaceGeoFences(geoFences: List<GeoFenceData>)
    fun replaceGroups(groups: List<GeoFencesGroupData>)
    fun saveAll(geoFences: List<GeoFenceData>, groups: List<GeoFencesGroupData>)
    fun loadGeoFenceDetails(geoFenceResourceId: Long, geoFenceId: Long): GeoFenceDetailsData?
    fun saveDetails(details: GeoFenceDetailsData)
    fun replaceDetails(details: List<GeoFenceDetailsData>)
    fun removeGeoFence(geoFenceResourceId: Long, geoFenceId: Long)
    fun removeGeoFenceGroup(geoFenceResourceId: Long, geoFenceGroupId: Long)
    fun insertGroups(groups: List<GeoFencesGroupData>)
}
