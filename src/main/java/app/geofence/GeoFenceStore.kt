/*
 * Keeps the session's geofence list, groups and loaded details in memory, and tells which loaded
 * details contain a map point. Every accessor that reads or writes this state is synchronized on
 * the store. setSid with a new session wipes all three, refresh drops only the details, and sync
 * trims the details to geofences still in the list. Point lookups test only details added through
 * saveDetails or replaceDetails, so a listed geofence whose details were never loaded is never
 * found.
 */
package app.geofence

import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * The session's geofences, groups and loaded details kept in memory. A point lies in a circle
 * (type 3) within its radius, in a polygon (type 2) inside its outline, on a line (type 1)
 * within half its width (wParam), distances in metres.
 */
class GeoFenceStore : GeoFenceService {
    /**
     * Null until the first setSid, and setting the same sid again keeps every cache.
     */
    private var sid: String? = null
    private var geoFences: List<GeoFenceData> = emptyList()
    private var groups: List<GeoFencesGroupData> = emptyList()
    /**
     * Keyed by the (resourceId, geoFenceId) pair. Being a LinkedHashMap, it gives lookup results
     * in the order the keys were first saved.
     */
    private val details = LinkedHashMap<Pair<Long, Long>, GeoFenceDetailsData>()

    @Synchronized override fun getSid(): String? = sid

    @Synchronized override fun setSid(sid: String) {
        // Also true on the first call, where sid is still null, which clears caches that are
        // already empty.
        if (this.sid != sid) clearCache()
        this.sid = sid
    }

    /** Drops the loaded details, so they are fetched again. */
    @Synchronized override fun refresh() = details.clear()

    /** Drops the details of geofences that are no longer in the list. */
    @Synchronized override fun sync() {
        val ids = geoFences.map { it.resourceId to it.geoFenceId }.toSet()
        // Removing keys through the keys view also removes their map entries.
        details.keys.retainAll(ids)
    }

    @Synchronized override fun clearCache() {
        geoFences = emptyList()
        groups = emptyList()
        details.clear()
    }

    @Synchronized override fun getGeoFences(): List<GeoFenceData> = geoFences

    @Synchronized override fun getGroups(): List<GeoFencesGroupData> = groups

    /**
     * Not synchronized itself; collectGeoFencesAt takes the lock and fills a new list.
     */
    override fun findGeoFencesAt(longitude: Double, latitude: Double): List<GeoFenceDetailsData> =
        mutableListOf<GeoFenceDetailsData>().also { collectGeoFencesAt(longitude, latitude, it) }

    @Synchronized override fun collectGeoFencesAt(
        longitude: Double,
        latitude: Double,
        result: MutableList<GeoFenceDetailsData>
    ) {
        // Appends to the caller's list without clearing it.
        details.values.filterTo(result) { contains(it, longitude, latitude) }
    }

    @Synchronized override fun replaceGeoFences(geoFences: List<GeoFenceData>) {
        // Details are left as they are; sync drops those whose geofence has gone.
        this.geoFences = geoFences
    }

    @Synchronized override fun replaceGroups(groups: List<GeoFencesGroupData>) {
        this.groups = groups
    }

    @Synchronized override fun saveAll(geoFences: List<GeoFenceData>, groups: List<GeoFencesGroupData>) {
        this.geoFences = geoFences
        this.groups = groups
    }

    @Synchronized override fun loadGeoFenceDetails(geoFenceResourceId: Long, geoFenceId: Long): GeoFenceDetailsData? =
        details[geoFenceResourceId to geoFenceId]

    @Synchronized override fun saveDetails(details: GeoFenceDetailsData) {
        this.details[details.resourceId to details.geoFenceId] = details
    }

    @Synchronized override fun replaceDetails(details: List<GeoFenceDetailsData>) {
        // Clearing first drops details absent from the new list. With duplicate keys the last one
        // wins, and the nested saveDetails call re-enters the same monitor.
        this.details.clear()
        details.forEach(::saveDetails)
    }

    @Synchronized override fun removeGeoFence(geoFenceResourceId: Long, geoFenceId: Long) {
        geoFences = geoFences.filterNot { it.resourceId == geoFenceResourceId && it.geoFenceId == geoFenceId }
        // Drops the id from every group in the same resource. A group with no member list keeps
        // null.
        groups = groups.map { group ->
            if (group.resourceId == geoFenceResourceId) group.copy(geoFences = group.geoFences?.minus(geoFenceId)) else group
        }
        details.remove(geoFenceResourceId to geoFenceId)
    }

    @Synchronized override fun removeGeoFenceGroup(geoFenceResourceId: Long, geoFenceGroupId: Long) {
        // The group's geofences and their details stay.
        groups = groups.filterNot { it.resourceId == geoFenceResourceId && it.geoFencesGroupId == geoFenceGroupId }
    }

    /** Adds the groups, replacing stored ones with the same resource and id. */
    @Synchronized override fun insertGroups(groups: List<GeoFencesGroupData>) {
        val keys = groups.map { it.resourceId to it.geoFencesGroupId }.toSet()
        // Replaced groups move to the end: stored (1,10),(1,11) plus new (1,10) give
        // (1,11),(1,10).
        this.groups = this.groups.filterNot { (it.resourceId to it.geoFencesGroupId) in keys } + groups
    }

    private fun contains(fence: GeoFenceDetailsData, lon: Double, lat: Double): Boolean {
        val points = fence.points
        // No points means no match for any type, and an unknown type never matches.
        if (points.isEmpty()) return false
        return when (fence.type) {
            // x is longitude, y latitude; only the first point and its radius count.
            3 -> metres(lon, lat, points[0].x, points[0].y) <= points[0].radius
            2 -> {
                var inside = false
                var j = points.size - 1
                for (i in points.indices) {
                    val a = points[i]
                    val b = points[j]
                    // Ray casting: an edge counts when it straddles lat and crosses east of lon,
                    // and an odd count means inside. The straddle test ensures a.y != b.y before
                    // dividing. For the square (0,0),(1,0),(1,1),(0,1) and point (0.5,0.5), only
                    // the edge at lon 1 lies east, so the point is inside.
                    if ((a.y > lat) != (b.y > lat) && lon < (b.x - a.x) * (lat - a.y) / (b.y - a.y) + a.x) inside = !inside
                    j = i
                }
                inside
            }
            // A null wParam means width 0, so only points on the line match. A single point has no
            // segments and falls back to its own distance. With wParam 20, the point must be
            // within 10 m.
            1 -> points.zipWithNext().any { (a, b) -> toSegment(lon, lat, a.x, a.y, b.x, b.y) <= (fence.wParam ?: 0) / 2.0 } ||
                (points.size == 1 && metres(lon, lat, points[0].x, points[0].y) <= (fence.wParam ?: 0) / 2.0)
            else -> false
        }
    }

    /** Distance in metres on a local flat projection around the first point. */
    private fun metres(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
        // Longitude degrees shrink by the cosine of the mean latitude: 0.001° of longitude at
        // latitude 60 is 0.001 × 111320 × 0.5 ≈ 55.7 m.
        val dx = (lon2 - lon1) * METRES_PER_DEGREE * cos(Math.toRadians((lat1 + lat2) / 2))
        val dy = (lat2 - lat1) * METRES_PER_DEGREE
        return sqrt(dx * dx + dy * dy)
    }

    private fun toSegment(lon: Double, lat: Double, x1: Double, y1: Double, x2: Double, y2: Double): Double {
        // Projects onto metres relative to the segment start, scaling longitude at the tested
        // point's latitude.
        val k = cos(Math.toRadians(lat)) * METRES_PER_DEGREE
        val px = (lon - x1) * k
        val py = (lat - y1) * METRES_PER_DEGREE
        val bx = (x2 - x1) * k
        val by = (y2 - y1) * METRES_PER_DEGREE
        val length = bx * bx + by * by
        val t = if (length == 0.0) 0.0 else ((px * bx + py * by) / length).coerceIn(0.0, 1.0)
        val dx = px - t * bx
        val dy = py - t * by
        return sqrt(dx * dx + dy * dy)
    }

    private companion object {
        /**
         * Metres per degree of latitude; longitude is scaled by cos(latitude) wherever this is
         * used.
         */
        const val METRES_PER_DEGREE = 111_320.0
    }
}
