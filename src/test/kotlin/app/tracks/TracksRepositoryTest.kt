/*
 * Checks TracksRepository.loadTracks using proxy fakes, then checks that a stored track point
 * survives mapping to an entity and back. The fakes answer by method name, and missing arguments
 * are passed as an empty array.
 */
package app.tracks

import app.gis.GisRemoteSource
import app.tracks.cache.toTrackEntity
import app.tracks.cache.toTrackPoint
import app.session.SessionLocal
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.TracksData
import com.jalberix.bravaro.data.model.TracksInfo
import com.jalberix.bravaro.data.model.item.Point
import com.jalberix.bravaro.domain.entities.AppUnit
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test

class TracksRepositoryTest {

    private inline fun <reified T> fake(crossinline answer: (String, Array<out Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T

    private fun trip(fromSec: Long, toSec: Long) =
        Event(type = Event.STATE_TRIP, from = Point(fromSec * 1000, 53.9, 27.5), to = Point(toSec * 1000, 53.9, 27.5))

    @Test
    fun parkingsFillTheGapsBetweenTripsAndRunFromTheLastTripToTheIntervalEnd() {
        val info = TracksInfo("route_unit", 54.0, 28.0, 53.0, 27.0, 40, 1500.0, 60,
            Point(1_000_000, 53.9, 27.5), Point(4_000_000, 53.9, 27.5))
        // Trips are listed out of time order, 3000–4000 before 1000–2000.
        val data = TracksData(info, mapOf("trips" to listOf(trip(3000, 4000), trip(1000, 2000))), null, null)
        val api = fake<TrackApi> { name, _ -> if (name == "loadTracks") data else null }
        val storage = fake<TrackPointStorage> { _, _ -> null }
        val gis = fake<GisRemoteSource> { _, _ -> emptyList<String>() }
        val session = fake<SessionLocal> { name, _ ->
            when (name) {
                "sid" -> "sid"; "getSpeedingMinInterval" -> 0; "isSpeedingEventsEnabled" -> false
                "getMapUrl", "getLocale" -> ""; "getMapProviders" -> emptyList<Any>()
                else -> null
            }
        }
        val repository = TracksRepository(api, storage, gis, session)

        val count = repository.loadTracks(AppUnit(id = 7, name = "Van"), 0, 10_000, null,
            isFirst = true, withLls = false, withTheft = false, withSpeeding = true,
            distanceMeasureForAddressString = "km", loadPrevValues = false)

        // The count equals the 40 passed in TracksInfo.
        assertEquals(40, count)
        val parkings = repository.recentEvents.filter { it.type == Event.STATE_PARKING }
        // Parkings fill 2000 to 3000 between the trips and run from 4000 to the interval end at
        // 10,000; no parking is expected before the first trip at 1000.
        assertEquals(listOf(2000L to 3000L, 4000L to 10_000L), parkings.map { it.from!!.timeMs / 1000 to it.to!!.timeMs / 1000 })
    }

    @Test
    fun aStoredTrackPointComesBackWithItsParametersAndSensors() {
        val point = TrackPointData(1, 7, 100, null, "Main St", mapOf("in1" to "1"), mapOf(5L to ("Ignition" to "On")))
        // Equality after the round trip means no field is lost, parameters and sensors included.
        assertEquals(point, point.toTrackEntity().toTrackPoint())
    }
}
