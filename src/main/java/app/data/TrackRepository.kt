/*
 * Declares track loading for a unit over a time range, with flags for events, stops, trips and
 * expansion. It also looks up track info, the track start, a position at a point and time, track
 * points and recent events.
 */
package app.data

import app.tracks.usecase.TrackPoint
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo

interface TrackRepository {
    /**
     * getTracksInfo may return null; loadTracks returns an Int, and its force flag defaults to
     * false so existing calls can omit it.
     */
    fun getTracksInfo(unitId: Long, from: Long, to: Long): TracksInfo?
    fun loadTracks(
        unit: AppUnit,
        from: Long,
        to: Long,
        settings: ReportsSettings?,
        expandAll: Boolean,
        withEvents: Boolean,
        withStops: Boolean,
        withTrips: Boolean,
        days: String,
        force: Boolean = false
    ): Int

    fun getTrackStart(time: Long): Long

    /**
     * Takes an Int timestamp and timeout, unlike the Long times used elsewhere, and may return
     * null; getTrackPoints' reverse defaults to false.
     */
    fun getPositionAt(
        latitude: Double,
        longitude: Double,
        timestamp: Int,
        timeout: Int
    ): Position?

    fun getTrackPoints(
        unit: AppUnit,
        id: Long,
        eventType: String,
        reverse: Boolean = false
    ): List<TrackPoint>

    val recentEvents: List<UnitEvent>
    fun reset()
}
