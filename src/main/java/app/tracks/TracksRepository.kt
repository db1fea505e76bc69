/*
 * Loads a unit's track for a time window and serves its messages page by page. loadTracks must run
 * first: it clears the cached points, fetches the track summary and the trip, fuel, theft,
 * speeding and registered events, adds addresses to the events, and stores the summary, the popup
 * sensor map and the sorted events in fields. getTrackPoints then uses the stored summary and
 * sensor map to page through messages in blocks of 1000 indexes. It reads a page from local
 * storage when present, and otherwise fetches it, adds addresses and sensor text, and saves it.
 * The event list and summary read by the other getters are the ones the last loadTracks left.
 */
package app.tracks

import base.BaseRepository
import app.data.TrackRepository
import app.gis.GisRemoteSource
import app.units2.toPosition
import app.session.SessionLocal
import app.tracks.usecase.TrackPoint
import mappers.toEntityPoint
import mappers.toUnitEvent
import app.gis.MapProviderResolver
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.item.Point
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.formatedValue
import com.jalberix.bravaro.domain.entities.isDigital
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.textForInterval
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import com.jalberix.bravaro.domain.entities.valueForDigital
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

internal class TracksRepository(
    private val tracksRemote: TrackApi,
    private val tracksLocal: TrackPointStorage,
    private val gisRemote: GisRemoteSource,
    private val sessionLocal: SessionLocal
) : BaseRepository(), TrackRepository {

    /**
     * Summary from the last loadTracks; while it is null, getTrackPoints returns an empty list.
     */
    private var tracksInfo: TracksInfo? = null

    /**
     * Only sensors with appearInPopup == true, keyed by sensorId in ascending position order.
     */
    private var sensorsById: Map<Long, Sensor>? = null

    /**
     * Replaced by a new list at the start of each loadTracks, so a caller holding an earlier list
     * keeps the earlier events.
     */
    private var unitEvents = mutableListOf<UnitEvent>()

    /**
     * Every parameter name seen in messages since the last loadTracks; getTrackPoints rebuilds it
     * for each message.
     */
    private var extraFields: MutableMap<String, String> = mutableMapOf()

    /**
     * Orders events by start time in ms; compareValues puts events with a null start first.
     */
    private class EventTimeComparator : Comparator<Event> {
        override fun compare(eventLhs: Event, eventRhs: Event): Int {
            return compareValues(eventLhs.from?.timeMs, eventRhs.from?.timeMs)
        }
    }

    /**
     * Creates parking events for the gaps between trips. A gap is counted only when a trip is
     * directly followed by another trip in start-time order. After the last trip, if it both
     * started and ended before the window end, one more parking event runs to toSec and keeps that
     * trip's end coordinates. Parkings lasting 1 to 59 seconds are dropped, while 0 s and 60 s or
     * more are kept. Example: a trip ends at 10:00:00 and the next starts at 10:00:30, a 30 s gap,
     * so no parking is created for it.
     */
    private fun buildParkingEvents(events: List<Event>, toSec: Long): List<Event> {
        val parkingEvents = mutableListOf<Event>()

        val eventsList = if (events.count() > 1) events.sortedWith(EventTimeComparator()) else events
        eventsList.forEachIndexed { index, event ->
            val nextIndex = index + 1
            if (event.type == Event.STATE_TRIP &&
                eventsList.count() > nextIndex &&
                eventsList[nextIndex].type == Event.STATE_TRIP) {
                val parkingEvent = Event(type = Event.STATE_PARKING, from = event.to, to = eventsList[nextIndex].from)
                parkingEvents.add(parkingEvent)
            }
        }

        // Window end in ms, to compare with Point.timeMs.
        val toSecMs = toSec * 1000
        eventsList.lastOrNull { it.type == Event.STATE_TRIP }?.run {
            // A missing start or end time counts as Long.MAX_VALUE, which fails the check, so no
            // final parking is added.
            if ((this.from?.timeMs ?: Long.MAX_VALUE) < toSecMs && (this.to?.timeMs ?: Long.MAX_VALUE) < toSecMs) {
                val parkingEvent = Event(
                    type = Event.STATE_PARKING,
                    from = this.to,
                    to = Point(toSecMs, this.to?.y, this.to?.x)
                )
                parkingEvents.add(parkingEvent)
            }
        }

        return parkingEvents.filter {
            // Integer seconds: 59999 ms becomes 59 and is dropped, while 60000 ms becomes 60 and
            // is kept.
            val duration = ((it.to?.timeMs ?: 0) - (it.from?.timeMs ?: 0)) / 1000
            duration !in 1..59
        }
    }

    override fun reset() {
        // Updates the remote source with the current session id.
        tracksRemote.setSessionId(sessionLocal.sid())
    }

    override fun loadTracks(
        unit: AppUnit,
        fromSec: Long,
        toSec: Long,
        settings: ReportsSettings?,
        isFirst: Boolean,
        withLls: Boolean,
        withTheft: Boolean,
        withSpeeding: Boolean,
        distanceMeasureForAddressString: String,
        loadPrevValues: Boolean
    ): Int {
        // Clears all state from the previous window, including the locally cached track points, so
        // that getTrackPoints cannot return pages from an earlier load.
        unitEvents = mutableListOf()
        tracksInfo = null
        tracksLocal.clearTrackPoints()

        extraFields.clear()
        // Sorting comes before associateBy, which keeps insertion order, so iterating the map
        // lists sensors by position.
        sensorsById = unit.sensor.orEmpty()
            .sortedWith(SensorPositionComparator())
            .filter { it.appearInPopup == true }
            .associateBy { it.sensorId }

        val tracksData = execute {
            tracksRemote.loadTracks(
                unitId = unit.id,
                timeFrom = fromSec,
                timeTo = toSec,
                measureSys = (unit.measureSystem ?: 0),
                sessionId = sessionLocal.sid(),
                speedingMode = settings?.speedingMode.settingsSpeedingMode(settings?.speedLimit),
                speedingValue = settings?.speedLimit?.toDouble() ?: 0.0,
                trackSpeed = unit.trackSpeed ?: "0 00c2db;40 2598f3;60 9f28b4;90 ff9a05;120 f44639",
                includeData = isFirst,
                includeTrips = withSpeeding,
                includeLls = withLls || withTheft,
                includeSpeedingEvents = sessionLocal.isSpeedingEventsEnabled(),
                speedingMinInterval = sessionLocal.getSpeedingMinInterval()
            )
        }

        val llsEvents = mutableListOf<UnitEvent>()

        if (withSpeeding) {
            // Only the parking events built from the trips are kept; the trips themselves are not
            // added.
            val llsTrips = tracksData.llsAndSpeedingEvents?.get("trips")
                ?.let { buildParkingEvents(it, toSec) }
                ?.map { it.toUnitEvent() }.orEmpty()
            llsEvents.addAll(llsTrips)
        }

        val events = tracksData.llsAndSpeedingEvents?.get("lls")
            ?.map { it.toUnitEvent() }
            .orEmpty()

        // Case by case: with withLls false, LLS events are dropped and theft events kept; with
        // withLls true and withTheft false, theft events are dropped; with both true, all are
        // kept.
        if (!withLls) {
            llsEvents += events.filter { it.type != Event.STATE_LLS }
        } else {
            if (!withTheft) {
                llsEvents += events.filter { it.type != Event.STATE_THEFT }
            } else {
                llsEvents += events
            }
        }

        val speedingEvents = tracksData.llsAndSpeedingEvents?.get("speedings")
            ?.map { it.toUnitEvent() }
            .orEmpty()

        llsEvents += speedingEvents

        val fixedSpeedingEvents = tracksData.fixedSpeedings
            ?.map {
                // Fixed speedings take the user's limit, or 0 when there are no settings.
                it.toUnitEvent().apply { limit = settings?.speedLimit ?: 0 }
            } ?: emptyList()

        llsEvents += fixedSpeedingEvents

        // IDs of popup fuel level sensors whose calcFuel is null or not 0; only LLS and theft
        // events from these sensors pass the filter below.
        val toDelete = sensorsById?.filter {
            it.value.type == "fuel level" && (it.value.calcFuel == null || it.value.calcFuel != 0)
        }?.values?.map { it.sensorId }

        // Keeps events that have non-null, non-zero coordinates and a start second within
        // [fromSec, toSec]. If no sensor map exists, LLS and theft events are kept; a null
        // sensorId is looked up as 0. Because coordinates are checked here, the !! below cannot
        // fail.
        val eventsList = llsEvents.filter {
            it.from != null && (it.from?.latitude != null && it.from?.longitude != null)
                    && it.from?.latitude != 0.0 && it.from?.longitude != 0.0
                    && (it.from?.timeSec ?: 0L) <= toSec && (it.from?.timeSec ?: Long.MAX_VALUE) >= fromSec
                    && if (it.type == Event.STATE_LLS || it.type == Event.STATE_THEFT) {
                toDelete?.contains(it.sensorId ?: 0L) ?: true
            } else true
        }

        unitEvents.addAll(eventsList)

        // Names come only from popup sensors, so an event from any other sensor gets a null
        // sensorName.
        unitEvents.forEach {
            if (it.type != Event.STATE_REGISTERED_EVENT && it.sensorId != null) {
                val sensor = sensorsById?.get(it.sensorId)
                it.sensorName = sensor?.name
            }
        }

        // Addresses are requested in the same order as unitEvents, so result i belongs to event i.
        // If the call fails, the list is empty and no event gets an address.
        val addresses = try {
            gisRemote.getAddressStrings(
                sessionId = sessionLocal.sid(),
                locations = unitEvents.map {
                    PositionData(it.from?.latitude!!, it.from?.longitude!!, 0.0, 0, 0, 0, 0L, 0L)
                },
                distanceUnits = sessionLocal.getDistanceUnits(),
                distanceOffset = sessionLocal.getDistanceOffset(),
                timezoneOffset = sessionLocal.getTimezoneOffset(),
                provider = addressProvider(),
                locale = sessionLocal.getLocale(),
                units = distanceMeasureForAddressString
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
            emptyList()
        }
        // getOrNull: if fewer addresses come back, the remaining events keep their address
        // unchanged.
        unitEvents.forEachIndexed { index, v -> addresses.getOrNull(index)?.let { v.address = it } }

        // Registered events are added after the address lookup, so this method gives them no
        // address. Those of type STATE_REGISTERED_EVENT are kept only with a non-empty
        // triggerType.
        val registeredEvents = tracksData.registeredEvents
            ?.map { it.toUnitEvent() }.orEmpty()
            .filter {
                it.from != null && (it.from?.latitude != null && it.from?.longitude != null)
                        && it.from?.latitude != 0.0 && it.from?.longitude != 0.0
                        && (it.type != Event.STATE_REGISTERED_EVENT || !it.triggerType.isNullOrEmpty())
            }

        unitEvents.addAll(registeredEvents)

        // Merges both groups into one list ordered by start time.
        if (unitEvents.count() > 1) {
            unitEvents.sortWith(UnitEventTimeComparator())
        }

        val format = NumberFormat.getInstance(Locale.getDefault())
        val mileage = try {
            // Rounds to two decimals with the default locale and parses the result back with the
            // same locale. Example: 12345.6 becomes 12.3456, which formats as "12.35" and gives
            // 12.35. If parsing fails, the mileage is 0.0.
            format.parse(String.format("%.2f", (tracksData.tracksInfo.mileage ?: 0.0) / 1000))?.toDouble() ?: 0.0
        } catch (error: Exception) {
            error.printStackTrace()
            0.0
        }
        tracksInfo = with(tracksData.tracksInfo) {
            TracksInfo(
                layerName = layerName,
                southwestLat = southwestLat,
                southwestLon = southwestLon,
                northeastLat = northeastLat,
                northeastLon = northeastLon,
                messagesCount = messagesCount,
                firstPosition = firstPosition.toEntityPoint(),
                lastPosition = lastPosition.toEntityPoint(),
                mileage = mileage,
                maxSpeed = maxSpeed
            )
        }

        // The message count sets how many pages getTrackPoints can serve; 0 when it is absent.
        return tracksInfo?.messagesCount ?: 0
    }

    override fun getTrackStart(unitId: Long): Long {
        return tracksRemote.createTrackIndex(
            unitId = unitId,
            sessionId = sessionLocal.sid()
        )
    }

    /**
     * Ascending by position; sensors with a null position come first.
     */
    class SensorPositionComparator : Comparator<Sensor> {
        override fun compare(sensorLhs: Sensor, sensorRsh: Sensor): Int {
            return compareValues(sensorLhs.position, sensorRsh.position)
        }
    }

    /**
     * Synchronized because it reads and replaces extraFields and writes the local point store, so
     * only one caller per instance runs it at a time.
     */
    @Synchronized
    override fun getTrackPoints(unit: AppUnit,
                                timeAt: Long,
                                distanceMeasureForAddressString: String,
                                loadPrevValues: Boolean
    ): List<TrackPoint> {
        val tracksInfo = this.tracksInfo ?: return emptyList()

        val messagesCount = tracksInfo.messagesCount ?: return emptyList()

        val pageTearLength = 1000
        // Number of 1000-message pages, for example ceil(2500 / 1000) = 3.
        val pagesIndex = ceil(messagesCount.toDouble() / pageTearLength)
        // timeAt is used as a message index: 2100 gives page 2.
        val pageNumber = floor(timeAt / 1000.0).toLong()
        // True for the final page. With 3 pages, page 2 gives 3 - 2 = 1, so it is the last page.
        val lastPage = pagesIndex - pageNumber <= 1

        val timeFrom = (pageNumber * pageTearLength).coerceAtLeast(0L)
        // The last page ends at messagesCount - 1. For count 2500 and page 2, the range is
        // 2000..2499; for page 1, it is 1000..1999.
        val timeTo = if (lastPage) messagesCount - 1L else timeFrom + pageTearLength - 1

        // Pages saved by earlier calls are returned without any network requests.
        val tracksPointsFromDB = tracksLocal.loadTrackPoints(timeFrom, timeTo)
        if (tracksPointsFromDB.isNotEmpty()) {
            return tracksPointsFromDB.toTrackPointList()
        }

        val cdTracks = tracksRemote.loadTrackMessages(
            unitId = unit.id,
            measureSys = unit.measureSystem ?: 0,
            timeFrom = timeFrom,
            timeTo = timeTo,
            sessionId = sessionLocal.sid(),
            locations = !sessionLocal.isSensorsRequestEnabled()
        )
        val addresses = try {
            gisRemote.getAddressStrings(
                sessionId = sessionLocal.sid(),
                locations = cdTracks.map { it.position }.filterNotNull(),
                distanceUnits = sessionLocal.getDistanceUnits(),
                distanceOffset = sessionLocal.getDistanceOffset(),
                timezoneOffset = sessionLocal.getTimezoneOffset(),
                provider = addressProvider(),
                locale = sessionLocal.getLocale(),
                units = distanceMeasureForAddressString
            )
        } catch (error: Exception) {
            error.printStackTrace()
            emptyList()
        }
        val trackPoints = arrayListOf<TrackPointData>()

        // When enabled, sensor values come from a separate request and are read by message index,
        // so entry i must belong to cdTracks[i]; otherwise they are read from each message.
        val sensorsJsonArray = if (sessionLocal.isSensorsRequestEnabled()) tracksRemote.loadUnitSensors(
            unitId = unit.id,
            timeFrom = timeFrom,
            timeTo = timeTo,
            sensors = sensorsById?.keys?.toList().orEmpty(),
            sessionId = sessionLocal.sid(),
        ) else null

        // Moves forward only for messages with a position, so each address lands on the message it
        // was requested for.
        var addressIndex = 0

        cdTracks.forEachIndexed { index, cdTrack ->
            val sensors = mutableMapOf<Long, Pair<String, String>>()

            // Starts with every popup sensor's name and empty text, so all of them appear even
            // when this message has no reading.
            sensorsById?.let { sensorsMap ->
                sensorsMap.forEach { (key, sensor) ->
                    sensors[key] = Pair(sensor.name ?: "", "")
                }

                if (sensorsJsonArray == null) {
                    cdTrack.sensors?.forEach { sensorVal ->
                        val sensor = sensorsMap[sensorVal.id]
                        sensor?.run {
                            val name = sensor.name ?: ""
                            if (name.isNotEmpty()) {
                                var text = sensorVal.formattedValue ?: sensorVal.formattedRawValue ?: ""

                                val intervals = sensor.intervalDescriptions
                                if (intervals?.isEmpty() == false) {
                                    // This exact string is passed as empty to the interval lookup
                                    // only; the displayed text still uses the formatted value.
                                    val value = if (sensorVal.value == "-348201.3876") "" else sensorVal.value ?: ""
                                    val intervalDesc = sensor.textForInterval(value)
                                    if (intervalDesc.isNotEmpty()) text = "$text ($intervalDesc)"
                                }

                                sensors[sensorVal.id] = Pair(name, text)
                            }
                        }
                    }
                } else {
                    sensorsJsonArray[index].forEach { (sensorId, sensorValue) ->
                        val sensor = sensorsMap[sensorId] ?: return@forEach
                        val value = if (sensorValue == "-348201.3876") "" else sensorValue
                        val name = sensor.name ?: ""

                        if (name.isNotEmpty()) {
                            val metrics = sensor.metrics ?: ""
                            val intervals = sensor.intervalDescriptions

                            // An empty value stays empty. A digital sensor uses its digital text.
                            // Any other sensor shows its formatted value followed by its metrics.
                            var text = when {
                                value.isEmpty() -> value
                                sensor.isDigital() -> sensor.valueForDigital(value)
                                else -> "${sensor.formatedValue(value)} $metrics"
                            }

                            if (intervals?.isEmpty() == false) {
                                val intervalDesc = sensor.textForInterval(value)
                                if (intervalDesc.isNotEmpty()) text = "$text ($intervalDesc)"
                            }

                            sensors[sensorId] = Pair(name, text)
                        }
                    }
                }
            }

            // Keep the known extra field names with empty values, then overlay this message's params
            extraFields = extraFields.map { (key, _) ->
                Pair(key, "")
            }.toMap().toMutableMap()
            // toMap and toMutableMap build a new map for each message, so points already added
            // keep their own parameters. Keys from earlier messages show up here with "" unless
            // this message sets them.
            extraFields.putAll(cdTrack.parameters ?: emptyMap())

            trackPoints.add(
                TrackPointData(
                    indexId = timeFrom + index,
                    unitId = unit.id,
                    time = cdTrack.time,
                    position = cdTrack.position,
                    address = if (cdTrack.position != null) addresses.getOrNull(addressIndex++) else "",
                    parameters = extraFields,
                    sensors = sensors
                )
            )
        }

        // Caches the page so a later request for the same range is served locally until the next
        // loadTracks.
        tracksLocal.saveTrackPoints(trackPoints)

        return trackPoints.toTrackPointList()
    }

    /**
     * Same start-time ordering as EventTimeComparator, for UnitEvent.
     */
    class UnitEventTimeComparator : Comparator<UnitEvent> {
        override fun compare(eventLhs: UnitEvent, eventRhs: UnitEvent): Int {
            return compareValues(eventLhs.from?.timeMs, eventRhs.from?.timeMs)
        }
    }

    /**
     * Returns the field's current list object.
     */
    override val recentEvents: List<UnitEvent> get() = unitEvents

    /**
     * Ignores its arguments and returns the summary from the last loadTracks.
     */
    override fun getTracksInfo(timeTo: Long, timeFrom: Long, timeAt: Long): TracksInfo? = tracksInfo

    override fun getPositionAt(
        latitude: Double,
        longitude: Double,
        intervalLength: Int,
        measureSys: Int
    ): Position? {
        // Null from the remote call stays null.
        return tracksRemote.loadPosition(
            latitude = latitude,
            longitude = longitude,
            intervalLength = intervalLength,
            measureSys = measureSys,
            loginId = sessionLocal.sid()
        )?.toPosition()
    }

    /**
     * Examples: null gives -1; mode 0 with limit 0 gives -1; mode 0 with limit 80 gives 0; mode 2
     * gives 2.
     */
    private fun Int?.settingsSpeedingMode(speedLimit: Int?) =
        if (this == 0 && speedLimit==0) -1 else this ?: -1

    /** The map's raster provider when the session lists it, else "". */
    private fun addressProvider(): String {
        val provider = MapProviderResolver.rasterProviderForUrl(sessionLocal.getMapUrl())
        return if (sessionLocal.mapProviders.any { it.provider == provider }) provider else ""
    }

    companion object

}
