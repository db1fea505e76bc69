/*
 * Checks how TrackPlayerParametersUiModel derives its play range and merges track points, and how
 * speed colour bands are parsed and looked up. parameters() builds a model for unit 1 with
 * fromInMs 1,000 and toInMs 2,000 and, when given, first and last points in epoch seconds; the
 * zone is UTC+3, and a whole-hour offset does not change rounding to whole minutes.
 */
package track.ui

import app.model.UnitModel
import app.trackplayer.findSpeedColor
import app.tracks.usecase.TrackPoint
import com.jalberix.bravaro.domain.entities.Point
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import java.util.SimpleTimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class TrackPlayerParametersTest {

    private fun parameters(first: Long?, last: Long?) = TrackPlayerParametersUiModel(
        unitId = 1L,
        unit = UnitModel(id = 1L, name = "unit"),
        trackInfo = TracksInfo(
            "route_unit", null, null, null, null, 10,
            first?.let { Point(it) }, last?.let { Point(it) }, 0.0, null
        ),
        trackSpeedColorMappings = emptyList(),
        serverTime = ServerTime(0L, SimpleTimeZone(3 * 3600_000, "UTC+3")),
        fromInMs = 1_000L,
        toInMs = 2_000L,
        trackEventMarkers = emptyList(),
    )

    @Test
    fun playerRangeRunsFromTheFirstPointsMinuteToTheMinuteAfterTheLastAndPointsStayInIndexOrder() {
        // Positions carry seconds: 12:34:56 and an exact 12:40:00 (UTC) both round to whole minutes.
        val params = parameters(first = 1_700_000_096L, last = 1_700_000_400L)
        // 1,700,000,096 s floors 56 s back to 1,700,000,040 s; the last point, 1,700,000,400 s, is
        // already a whole minute and still moves up one minute to 1,700,000,460 s.
        assertEquals(1_700_000_040_000L, params.adjustedFromMs)
        assertEquals(1_700_000_460_000L, params.adjustedToMs)
        // Without points the requested range is used unchanged.
        assertEquals(1_000L, parameters(null, null).adjustedFromMs)
        assertEquals(2_000L, parameters(null, null).adjustedToMs)

        fun point(index: Long) = TrackPoint(index, 1L, index, null, null, null, null)
        // The second batch overlaps the first at index 1000: the merged list keeps one entry per
        // indexId, sorted by it.
        params.appendTrackPoints(listOf(point(1000), point(1001)))
        params.appendTrackPoints(listOf(point(0), point(1000)))
        assertEquals(listOf(0L, 1000L, 1001L), params.trackPoints.map { it.indexId })
    }

    @Test
    fun speedColoursBandFromEachThresholdUpToTheNext() {
        // Pairs of threshold and hex colour are separated by semicolons; colorInLong adds a full
        // alpha byte.
        val mappings = parseTrackSpeedColorMappings("0 00c2db;40 2598f3;90 ff9a05")!!
        assertEquals(0xFF00C2DB.toInt(), mappings[0].colorInLong.toInt())
        // A speed takes the band of the highest threshold at or below it: 39 stays in band 0, 40
        // starts the next, 500 falls in the last; an empty list gives 4087FE.
        assertEquals("00c2db", findSpeedColor(mappings, 39))
        assertEquals("2598f3", findSpeedColor(mappings, 40))
        assertEquals("ff9a05", findSpeedColor(mappings, 500))
        assertEquals("4087FE", findSpeedColor(emptyList<TrackSpeedColorMapping>(), 10))
    }
}
