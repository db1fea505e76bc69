/*
 * Builds the list of history events shown for one unit on one day, offset from the current server
 * day by daysDiff. getUnitEvents drives everything: it loads trips, derives parkings between and
 * around them, and fetches the wider history payload. It then nests speedings and fuel data under
 * trips, adds the unit's live trip for today, and appends one day total before sorting newest
 * first. Results are kept per daysDiff for the last unit asked for, and dropped when the unit, the
 * fuel level sensors or the refresh flag change. The private helpers change shared event lists in
 * place, so the order of calls inside getUnitEvents matters.
 */
package app.history

import base.BaseRepository
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.HistoryData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UnitEvent
import app.events.EventsRemote
import features.Features
import app.units2.UnitStore
import app.units2.toSensors
import mappers.formatMaxSpeed
import mappers.toChildUnitEvents
import mappers.toEntityPoint
import mappers.toTotalUnitEvent
import mappers.toUnitEvents
import repository.HistoryRepository
import app.session.SessionLocal
import app.settings.AppSettingsLocal
import time.DayUtils
import app.util.ServerTime2 as ZonedTime
import java.util.Calendar
import kotlin.math.roundToInt
import com.jalberix.bravaro.data.model.item.Point as DataPoint

/**
 * One instance keeps cached results for one unit at a time; asking for another unit clears them.
 */
class UnitHistoryLoader(
    private val eventsRemote: EventsRemote,
    private val historyRemote: HistoryRemote,
    private val itemLocal: UnitStore,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal
) : BaseRepository(), HistoryRepository {

    /**
     * Unit whose results sit in resultCache; it starts at 0L, so the first call for any other id
     * resets the cache.
     */
    private var cachedUnitId: Long = 0L
    /**
     * Fuel level sensor snapshot taken at the end of the last full computation; it is null before
     * the first one, which also equals the snapshot of a unit without sensors.
     */
    private var fuelSensorsCache: List<FuelSensorState>? = null
    /**
     * Finished event lists keyed by daysDiff; the list handed back to the caller is the same
     * object stored here.
     */
    private val resultCache: MutableMap<Int, List<UnitEvent>> = LinkedHashMap()

    /**
     * Data class equality over sensorId and calcFuel lets a plain list comparison notice when a
     * sensor is added, removed or switches fuel calculation.
     */
    private data class FuelSensorState(val sensorId: Long, val calcFuel: Int?)

    companion object {
        private const val SECONDS_IN_DAY = 86400L

        // Seconds added on both sides of the trip bounds when history data is requested
        private const val TRIP_SEARCH_WINDOW_SEC = 108000L
    }

    private fun toFuelSensorState(sensor: Sensor): FuelSensorState {
        return FuelSensorState(sensor.sensorId, sensor.calcFuel)
    }

    /**
     * Reads the unit from the store on every call, keeps only sensors typed "fuel level", and
     * returns null when the unit has no sensor list.
     */
    private fun getFuelSensors(unitId: Long): List<FuelSensorState>? {
        return itemLocal.getUnit(unitId).sensors?.toSensors()
            ?.filter { it.type == "fuel level" }
            ?.map { toFuelSensorState(it) }
    }

    override fun getUnitEvents(
        unitId: Long,
        daysDiff: Int,
        distanceMeasure: Int?,
        distanceDiff: Int?,
        detalisationSec: Int?,
        refresh: Boolean
    ): List<UnitEvent> {
        // Any change of fuel sensors since the last computation empties every cached day, because
        // fuel children and totals depend on which sensors calculate fuel.
        if (refresh || fuelSensorsCache != getFuelSensors(unitId)) {
            resultCache.clear()
        }
        // A hit needs the same unit, a non-zero daysDiff already stored, and unchanged fuel
        // sensors; today (daysDiff 0) is always recomputed.
        if (isCacheValid(unitId, daysDiff)) {
            if (fuelSensorsCache == getFuelSensors(unitId)) {
                return resultCache[daysDiff]!!
            }
        }

        // The session's current time moved by daysDiff calendar days in the session time zone;
        // every later day calculation uses it.
        val serverTime = shiftDays(daysDiff)

        // All later filtering compares event seconds against these two bounds as the day's start
        // and end.
        val (yesterdayMs, todayMs) = getDayBounds(serverTime, daysDiff)

        // Trips plus derived parkings, sorted by start and flagged for this day.
        val rawEventsToday = loadEvents(unitId, yesterdayMs, todayMs)

        val historyData = buildHistoryData(
            unitId,
            rawEventsToday,
            yesterdayMs,
            todayMs,
            distanceMeasure,
            distanceDiff
        )

        // Working list of raw events: history events from the LLS/speeding/ignition payload, then
        // trips and parkings.
        val allEventsToday = mutableListOf<Event>()

        historyData.llsAndSpeedingAndIgnitionEvents?.let {
            addLlsAndTheftEvents(unitId, allEventsToday, it)
        }
        allEventsToday.addAll(rawEventsToday)
        // Flags are recomputed so that ignitions taken from the history payload also get
        // startedThisDay and finishedThisDay.
        markThisDayFlags(allEventsToday, yesterdayMs, todayMs)

        // Nests speedings under trips while the events are still raw Event objects; in the default
        // mode it also takes those speedings off the top level.
        applyTripFilter(
            allEventsToday,
            historyData.tripsAsSpeedings,
            distanceMeasure,
            distanceDiff,
            detalisationSec
        )

        val unitEventsList = allEventsToday.toUnitEvents().toMutableList()

        // Runs before sensor naming and range filtering, so today's live trip also goes through
        // the parking overlap removal inside it.
        addParkingAndTripEvents(
            unitId, daysDiff,
            unitEventsList,
            allEventsToday,
            serverTime
        )

        assignSensorNames(unitEventsList, unitId)
        // hideTotalEvent is true when no trip starts or ends strictly inside the day; only then do
        // ignitions stay in the list.
        val hideTotalEvent = filterEventsInRange(unitEventsList, yesterdayMs, todayMs)

        // Consumption children are matched to trips by exact start second, so this runs after all
        // trips, including today's live one, are in the list.
        historyData.fuelConsumptionsByIntervals?.let {
            applyFuelSensorData(unitId, it, unitEventsList)
        }

        // Ignitions still running at the day end can come back here even after filterEventsInRange
        // removed ignitions, but only behind an end-of-day parking.
        attachIgnitionEvents(unitEventsList, todayMs, rawEventsToday, allEventsToday, unitId)

        historyData.registeredEvents?.let { registered ->
            val visible = registered
                .filter { it.triggerType != null }
                .toUnitEvents()
            // Only registered events that have a trigger type are shown; they are added before
            // removeEventsOutsideDay, so those outside the day are dropped as well.
            addRegisteredEvents(visible, unitEventsList)
        }

        removeEventsOutsideDay(unitEventsList, yesterdayMs, todayMs)

        // Chooses the day total. With no trip inside the day: an ignition gives per-sensor
        // ignition totals; only registered events make the first one the total; registered events
        // mixed with others give no total; no registered events give the ordinary total. Any trip
        // inside the day gives the ordinary total.
        if (hideTotalEvent && unitEventsList.firstOrNull { it.type == Event.STATE_IGNITION } != null) {
            addIgnitionTotals(unitEventsList, yesterdayMs, todayMs, daysDiff, serverTime)
        } else if (hideTotalEvent &&
            unitEventsList.firstOrNull { it.type != Event.STATE_REGISTERED_EVENT } == null &&
            unitEventsList.firstOrNull { it.type == Event.STATE_REGISTERED_EVENT } != null
        ) {
            // only registered events are left
            markTotalRegistered(unitEventsList)
        } else if (hideTotalEvent) {
            if (unitEventsList.firstOrNull { it.type == Event.STATE_REGISTERED_EVENT } == null) {
                addTotalEvent(
                    unitId,
                    historyData.tripsByDayIntervalForTotal,
                    unitEventsList,
                    yesterdayMs,
                    todayMs,
                    daysDiff,
                    serverTime,
                    sessionLocal.getMeasure()
                )
            }
        } else {
            addTotalEvent(
                unitId,
                historyData.tripsByDayIntervalForTotal,
                unitEventsList,
                yesterdayMs,
                todayMs,
                daysDiff,
                serverTime,
                sessionLocal.getMeasure()
            )
        }

        // Coordinates, per-event server time and offsetFromNow are filled for top-level events and
        // their children before sorting.
        fillServerTimeForAll(unitEventsList, serverTime, daysDiff)
        for (unitEvent in unitEventsList){
            if (
                unitEvent.type == Event.STATE_TRIP ||
                unitEvent.type == Event.STATE_PARKING ||
                unitEvent.type == Event.STATE_SPEEDING ||
                unitEvent.type == Event.STATE_IGNITION ||
                unitEvent.type == Event.STATE_REGISTERED_EVENT
            ) {
                // The sort key for these types is the start second, or 0 without a start; other
                // types keep the timeDiff they already carry.
                unitEvent.timeDiff = unitEvent.from?.timeSec ?: 0L
            }
            // Drops fuel consumption children below 0.5, with a missing total counted as 0; null
            // children are kept.
            unitEvent.childEvents = unitEvent.childEvents?.filter {
                !(it != null && it.type == Event.FUEL_CONSUMPTION && (it.totalConsumption ?: 0.0) < 0.5)
            }
        }
        // Trip children get the session measure after fuel data has set one, so the session value
        // is the one left.
        for (unitEvent in unitEventsList) {
            if (unitEvent.type == Event.STATE_TRIP) {
                unitEvent.childEvents?.forEach { it?.userMeasure = sessionLocal.getMeasure() }
            }
        }

        if (unitEventsList.size > 1)
            // Newest first by timeDiff; sortWith is stable, so events with equal keys keep their
            // order.
            unitEventsList.sortWith(compareByDescending<UnitEvent> { it.timeDiff })

        // Stores the result together with the sensor snapshot that the next call compares against.
        resultCache[daysDiff] = unitEventsList
        fuelSensorsCache = getFuelSensors(unitId)

        return unitEventsList
    }

    /**
     * Returns true only for a repeated unit with a non-zero daysDiff already cached, and on a new
     * unitId adopts it and empties the cache. Example: unit 5 then unit 7 clears the cache and
     * returns false; unit 7 again with daysDiff -1 cached returns true; daysDiff 0 always returns
     * false.
     */
    private fun isCacheValid(unitId: Long, daysDiff: Int): Boolean {
        if (cachedUnitId != unitId) {
            cachedUnitId = unitId
            resultCache.clear()
        } else if (daysDiff != 0) {
            if (resultCache.containsKey(daysDiff)) {
                return true
            }
        }
        return false
    }

    /**
     * Example: daysDiff -1 at 10:00 gives 10:00 on the previous calendar day in the session time
     * zone; Calendar.add carries across month and year ends.
     */
    private fun shiftDays(daysDiff: Int): ZonedTime {
        val serverTime = sessionLocal.timeInfo
        val calendar = Calendar.getInstance(serverTime.timeZone).apply {
            timeInMillis = serverTime.seconds * 1000
            add(Calendar.DATE, daysDiff)
        }
        return sessionLocal.getTimeInfoAt(calendar.timeInMillis)
    }

    /**
     * DayUtils returns an array whose first two entries are taken as the day start and the day
     * end.
     */
    private fun getDayBounds(serverTime: ZonedTime, daysDiff: Int): Pair<Long, Long> {
        val bounds = DayUtils.getDayBounds(daysDiff, serverTime)
        return Pair(bounds[0], bounds[1])
    }

    /**
     * Uses the trip detector endpoint when the session enables it, and the plain trips endpoint
     * otherwise.
     */
    private fun loadEvents(unitId: Long, yesterdayMs: Long, todayMs: Long): List<Event> {
        val events = if (sessionLocal.isTripDetectorEnabled())
            historyRemote.getDetectorTrips(unitId, yesterdayMs, todayMs, sessionLocal.getMeasure(), sessionLocal.sid())
        else
            historyRemote.getTrips(unitId, yesterdayMs, todayMs, sessionLocal.getMeasure(), sessionLocal.sid())

        // Found before parkings are added, so it is a server event whose end point can fill
        // missing coordinates of the opening parking.
        val lastEventBeforeYesterday = findLastEventEndingBefore(events, yesterdayMs)

        // The first pass is needed because buildParkingEvents reads the flags of the first and
        // last trip; the second pass flags the parkings just added.
        markThisDayFlags(events, yesterdayMs, todayMs)
        addParkingEvents(events, lastEventBeforeYesterday, yesterdayMs, todayMs)
        markThisDayFlags(events, yesterdayMs, todayMs)

        return events
    }

    /**
     * Adds derived parkings and sorts everything by start time; compareBy puts events without a
     * start first.
     */
    private fun addParkingEvents(
        events: MutableList<Event>,
        prevDayEvent: Event?,
        yesterdayMs: Long,
        todayMs: Long
    ) {
        // parkings from 1 to 59 seconds long are dropped
        val parkings = buildParkingEvents(events, prevDayEvent, yesterdayMs, todayMs).filter {
            // Example: a 45 s parking is dropped, while one of exactly 0 s or 60 s is kept; a
            // missing start or end counts as 0 ms.
            val durationSec = ((it.to?.timeMs ?: 0L) - (it.from?.timeMs ?: 0L)) / 1000
            durationSec !in 1L until 60L
        }
        events.addAll(parkings)
        if (events.size > 1) {
            events.sortWith(compareBy<Event> { it.from?.timeMs })
        }
    }

    /**
     * Scans from the end and returns the first event whose end second is below boundary; a missing
     * end counts as 0, so such an event qualifies.
     */
    private fun findLastEventEndingBefore(events: List<Event>, boundary: Long): Event? {
        return events.reversed().firstOrNull { (it.to?.timeSec ?: 0L) < boundary }
    }

    /**
     * Only trips, parkings and ignitions are flagged, and each of them must have both from and to
     * or the force unwrap throws. The start check includes both bounds, while the end check
     * excludes yesterdayMs, so an event ending exactly at the day start is not finished this day.
     */
    private fun markThisDayFlags(events: List<Event>, yesterdayMs: Long, todayMs: Long) {
        for (event in events) {
            if (event.type == Event.STATE_TRIP || event.type == Event.STATE_PARKING || event.type == Event.STATE_IGNITION) {
                val startTime = event.from?.timeSec!!
                event.startedThisDay = startTime in yesterdayMs..todayMs
                event.finishedThisDay = (yesterdayMs + 1) <= event.to?.timeSec!! &&
                        event.to?.timeSec!! <= todayMs
            }
        }
    }

    /**
     * Asks for the wider history payload. The span is widened to any trip crossing the day edges
     * and then by TRIP_SEARCH_WINDOW_SEC on each side, and the trips are passed as clipped and
     * unclipped interval keys.
     */
    private fun buildHistoryData(
        unitId: Long,
        rawEventsToday: List<Event>,
        yesterdayMs: Long,
        todayMs: Long,
        distanceMeasure: Int?,
        distanceDiff: Int?
    ): HistoryData {
        val tripEvents = rawEventsToday.filter { it.type == Event.STATE_TRIP }
        val (needReqFromMs, needReqToMs) =
            getBoundaryTimes(tripEvents.toMutableList(), yesterdayMs, todayMs)

        // Fuel card data is requested only in unrestricted sessions where the user has the feature
        // enabled.
        val showFuelCard =
            !sessionLocal.isRestricted()
                    && appSettingsLocal.isFeatureEnabled(sessionLocal.userId(), Features.fuelCardKey())
        val tripsForFuelApi =
            rawEventsToday
                .toUnitEvents()
                .filter { it.type == Event.STATE_TRIP }

        return historyRemote.getHistoryData(
            unitId,
            needReqFromMs!! - TRIP_SEARCH_WINDOW_SEC,
            yesterdayMs,
            todayMs,
            needReqToMs!! + TRIP_SEARCH_WINDOW_SEC,
            sessionLocal.getMeasure(),
            buildTripIntervalKey(tripsForFuelApi, yesterdayMs, todayMs),
            resolveMeasure(distanceMeasure, distanceDiff),
            toDisplayDistance(distanceDiff),
            getFuelSensorData(unitId),
            buildTripTimeKey(tripsForFuelApi),
            sessionLocal.sid(),
            showFuelCard
        )
    }

    /**
     * The start is the start of a trip spanning yesterdayMs, else yesterdayMs; the end is the end
     * of a trip spanning todayMs, else todayMs. Example: with a day of 1000..2000, a trip
     * 900..1100 gives start 900, and with no trip spanning 2000 the end is 2000.
     */
    private fun getBoundaryTimes(
        tripEvents: List<Event>,
        yesterdayMs: Long,
        todayMs: Long
    ): Pair<Long?, Long?> {
        val prevTrip = findLastTripBefore(tripEvents, yesterdayMs)
        val nextTrip = findFirstTripAfter(tripEvents, todayMs)
        val startMs = if (prevTrip != null) prevTrip.from?.timeSec else yesterdayMs
        val endMs = if (nextTrip != null) nextTrip.to?.timeSec else todayMs
        return Pair(startMs, endMs)
    }

    /**
     * Returns the first trip in list order whose span strictly contains boundary; a trip starting
     * or ending exactly on it does not match.
     */
    private fun findLastTripBefore(tripEvents: List<Event>, boundary: Long): Event? {
        return tripEvents.firstOrNull { event ->
            event.type == Event.STATE_TRIP &&
                    event.from?.timeSec!! < boundary && event.to?.timeSec!! > boundary
        }
    }

    /**
     * Same strict containment test as findLastTripBefore, applied here to the day end.
     */
    private fun findFirstTripAfter(tripEvents: List<Event>, boundary: Long): Event? {
        return tripEvents.firstOrNull { event ->
            event.type == Event.STATE_TRIP &&
                    event.from?.timeSec!! < boundary && event.to?.timeSec!! > boundary
        }
    }

    /**
     * Example: day 150..350 with trips 100-200 and 300-400 gives "150-200|300-350". A trip
     * covering both bounds, such as 100-400, hits the first branch only and becomes 150-400. Trips
     * not touching the day are skipped, and no trips give an empty string.
     */
    private fun buildTripIntervalKey(
        trips: List<UnitEvent>,
        yesterdayMs: Long,
        todayMs: Long
    ): String {
        var timeKey = ""
        for (trip in trips) {
            if ((trip.to?.timeSec ?: 0L) >= yesterdayMs && (trip.from?.timeSec ?: 0L) <= todayMs) {
                val from: Long?
                val to: Long?
                // trips crossing the day bounds are cut to the day
                when {
                    (trip.from?.timeSec ?: 0L) < yesterdayMs && (trip.to?.timeSec ?: 0L) > yesterdayMs -> {
                        from = yesterdayMs; to = trip.to?.timeSec
                    }
                    (trip.from?.timeSec ?: 0L) < todayMs && (trip.to?.timeSec ?: 0L) > todayMs -> {
                        from = trip.from?.timeSec; to = todayMs
                    }
                    else -> {
                        from = trip.from?.timeSec; to = trip.to?.timeSec
                    }
                }
                timeKey += "$from-$to|"
            }
        }
        // Removes the trailing separator.
        return if (timeKey.isNotEmpty()) timeKey.dropLast(1) else timeKey
    }

    /**
     * Example: null gives 1; 0 with distanceDiff 0 gives -1; 0 with 5 gives 0; 2 gives 2.
     */
    private fun resolveMeasure(distanceMeasure: Int?, distanceDiff: Int?): Int {
        var measure = distanceMeasure ?: 1
        if (distanceMeasure == 0 && distanceDiff == 0) {
            measure = -1
        }
        return measure
    }

    /**
     * The server version text is parsed as a number, and a parse failure leaves 0.0, so the value
     * passes through unchanged. Example: version "1.2", measure 1 and distanceDiff 10 give
     * 16.09344; version "1.3" gives 10.0.
     */
    private fun toDisplayDistance(distanceDiff: Int?): Double {
        if (distanceDiff == null) return 0.0
        var odometer = 0.0
        try {
            odometer = sessionLocal.getServerVersion().toDouble()
        } catch (e: Exception) {
        }
        // values are converted from miles only for server versions up to 1.285
        return if (odometer > 1.285 || odometer == 0.0) {
            distanceDiff.toDouble()
        } else {
            val measure = sessionLocal.getMeasure()
            if (measure == 1 || measure == 2) {
                distanceDiff * 1.609344
            } else distanceDiff.toDouble()
        }
    }

    /**
     * Unlike buildTripIntervalKey, this includes every trip unclipped, and missing times appear as
     * the text "null".
     */
    private fun buildTripTimeKey(tripEvents: List<UnitEvent>): String {
        var timeKey = ""
        for (trip in tripEvents) {
            timeKey += "${trip.from?.timeSec}-${trip.to?.timeSec}|"
        }
        return if (timeKey.isNotEmpty()) timeKey.dropLast(1) else timeKey
    }

    /**
     * A null or non-zero distanceMeasure nests the day's own speedings. distanceMeasure 0 with a
     * non-zero distanceDiff uses the trips-as-speedings list from history data. distanceMeasure 0
     * with distanceDiff 0 or null leaves events untouched.
     */
    private fun applyTripFilter(
        allEventsToday: MutableList<Event>,
        tripAsSpeedings: List<Event>?,
        distanceMeasure: Int?,
        distanceDiff: Int?,
        detalisationSec: Int?
    ) {
        if (allEventsToday.isNotEmpty()) {
            if (distanceMeasure == null || distanceMeasure != 0) {
                assignTripChildren(allEventsToday)
            } else if (distanceDiff != null && distanceDiff != 0) {
                assignChildTrips(tripAsSpeedings, allEventsToday, distanceDiff, detalisationSec ?: 0)
            }
        }
    }

    /**
     * A speeding lying within two trips becomes a child of both, because removal runs only after
     * every trip got its children. Speedings outside any trip stay on the top level.
     */
    private fun assignTripChildren(allEventsToday: MutableList<Event>) {
        for (firstTrip in allEventsToday.filter { it.type == Event.STATE_TRIP }) {
            val childTrips = allEventsToday.filter { speeding ->
                isSpeedingInTrip(firstTrip, speeding)
            }
            firstTrip.childEvents = childTrips
        }

        // speedings attached to a trip leave the main list
        for (firstTrip in allEventsToday.filter { it.type == Event.STATE_TRIP }) {
            allEventsToday.removeAll { speeding ->
                isSpeedingInTrip(firstTrip, speeding)
            }
        }
    }

    /**
     * Containment is inclusive, so a speeding starting or ending exactly on the trip bounds
     * counts; trips and speedings must carry both times.
     */
    private fun isSpeedingInTrip(firstTrip: Event, speeding: Event): Boolean {
        return speeding.type == Event.STATE_SPEEDING &&
                speeding.from?.timeMs!! >= firstTrip.from?.timeMs!! &&
                speeding.to?.timeMs!! <= firstTrip.to?.timeMs!!
    }

    /**
     * Sets the limit on every history speeding. A trip's children are those inside it lasting at
     * least detalisationSec seconds: with 30, a 20 s speeding is skipped and a 30 s one kept.
     * Top-level speedings are not removed, and a null list gives every trip null children.
     */
    private fun assignChildTrips(
        tripAsSpeedings: List<Event>?,
        allEventsToday: MutableList<Event>,
        distanceDiff: Int,
        detalisationSec: Int
    ) {
        tripAsSpeedings?.forEach { trip -> trip.limit = distanceDiff }

        for (trip in allEventsToday.filter { it.type == Event.STATE_TRIP }) {
            trip.childEvents = tripAsSpeedings?.filter { speeding ->
                isSpeedingInTrip(trip, speeding) &&
                        speeding.to?.timeSec?.minus(speeding.from?.timeSec!!)!! >= detalisationSec
            }
        }
    }

    private fun addParkingAndTripEvents(
        unitId: Long,
        daysDiff: Int,
        eventsList: MutableList<UnitEvent>,
        allEventsToday: List<Event>,
        serverTime: ZonedTime
    ) {
        // Only today gets the live trip, and only when the stored state is 1 or 2. Other states,
        // past days and a missing state leave the list as it is, apart from the overlap clean-up
        // at the end.
        val state = itemLocal.getUnitState(unitId)
        val track = loadStateTrack(state)
        val stateFrom = state?.from

        // a unit that is on its way today gets its current trip from the unit state
        if (state != null && daysDiff == 0) {
            // With parkings present and a last event that is not a trip, the last parking is
            // rebuilt to end where the live state begins; it keeps only from, to, type and
            // duration. Example: parking from 08:00 and state from 09:30 give 5400 s. After a
            // trip, a parking is inserted from that trip's end to the live trip's start and copies
            // the trip's flags.
            if (eventsList.firstOrNull { it.type == Event.STATE_PARKING } != null &&
                (state.state == 1 || state.state == 2)
            ) {
                val currentTrip = buildCurrentTrip(state, track, allEventsToday, serverTime)
                val lastEvent = eventsList.last()
                if (lastEvent.type != Event.STATE_TRIP) {
                    val lastParking = eventsList.lastOrNull { it.type == Event.STATE_PARKING }
                    if (lastParking != null) {
                        val index = eventsList.indexOf(lastParking)
                        eventsList[index] = UnitEvent(
                            from = lastParking.from,
                            to = state.from?.toEntityPoint(),
                            type = lastParking.type,
                            duration = ((stateFrom?.timeMs ?: 0L) - (lastParking.from?.timeMs ?: 0L)) / 1000
                        )
                    }
                } else {
                    eventsList.add(
                        UnitEvent(
                            from = lastEvent.to,
                            to = currentTrip.from,
                            type = Event.STATE_PARKING,
                            duration = ((currentTrip.from?.timeMs ?: 0L) - (lastEvent.to?.timeMs ?: 0L)) / 1000,
                            startedThisDay = lastEvent.startedThisDay,
                            finishedThisDay = lastEvent.finishedThisDay
                        )
                    )
                }
                eventsList.add(currentTrip)
            }
        }

        if (state != null && daysDiff == 0) {
            // Without any parking, the live trip is appended directly; the first branch always
            // leaves a parking in the list, so at most one live trip is added.
            if (eventsList.firstOrNull { it.type == Event.STATE_PARKING } == null &&
                (state.state == 1 || state.state == 2)
            ) {
                eventsList.add(buildCurrentTrip(state, track, allEventsToday, serverTime))
            }
        }

        // Removes parkings that strictly overlap any trip, the live one included. Example: trip
        // 150-300 removes parking 100-200 but keeps 100-150, which only touches it; missing times
        // count as 0.
        val trips = eventsList.filter { it.type == Event.STATE_TRIP }
        for (trip in trips) {
            eventsList.removeAll { event ->
                event.type == Event.STATE_PARKING &&
                        (event.from?.timeSec ?: 0L) < (trip.to?.timeSec ?: 0L) &&
                        (event.to?.timeSec ?: 0L) > (trip.from?.timeSec ?: 0L)
            }
        }
    }

    /**
     * Duration runs from the state start to the day's server time and is clamped at 0. Example:
     * state from 09:00 and serverTime 09:45 give 2700 s. Speedings starting after the state start
     * become children, and if any speeding exists, state.from must be set or the force unwrap
     * throws.
     */
    private fun buildCurrentTrip(
        state: UnitState,
        track: List<Position>,
        allEventsToday: List<Event>,
        serverTime: ZonedTime
    ): UnitEvent {
        val stateFrom = state.from
        val startMs = stateFrom?.timeMs ?: 0L
        val durationSec = if (serverTime.millis - startMs > 0L) (serverTime.millis - startMs) / 1000 else 0L
        val speedings = allEventsToday.filter {
            it.type == Event.STATE_SPEEDING && it.from?.timeMs!! > stateFrom?.toEntityPoint()?.timeMs!!
        }
        return UnitEvent(
            from = stateFrom?.toEntityPoint(),
            to = state.to?.toEntityPoint(),
            avgSpeedWithMetrics = state.avgSpeedWithMetrics,
            distanceWithMetrics = state.distanceWithMetrics,
            maxSpeedWithMetrics = formatMaxSpeed(state.maxSpeed, state.avgSpeedWithMetrics),
            distance = state.distance,
            type = Event.STATE_TRIP,
            duration = durationSec,
            track = track,
            startedThisDay = true,
            childEvents = speedings.toChildUnitEvents(),
            userMeasure = sessionLocal.getMeasure(),
            isCurrentState = true
        )
    }

    /**
     * The track is fetched only for states 1 or 2 with both times set, passing seconds, and each
     * point becomes Position(y, x). Any exception, a missing coordinate included, yields an empty
     * track.
     */
    private fun loadStateTrack(state: UnitState?): List<Position> {
        var track: List<Position> = emptyList()
        if (state != null) {
            try {
                if (state.state != 1 && state.state != 2) {
                    return track
                }
                val fromMs = state.from?.timeMs
                val toMs = state.to?.timeMs
                if (fromMs != null && toMs != null) {
                    track = eventsRemote.getTrack(state.id, sessionLocal.sid(), fromMs / 1000, toMs / 1000)
                        .map { Position(it.y!!, it.x!!) }
                }
            } catch (e: Exception) {
            }
        }
        return track
    }

    /**
     * Gap parkings come from consecutive trips in the order received, before the list itself is
     * sorted in place by start. After sorting, an opening parking is added before the first trip
     * if it started this day, and a closing one after the last trip if it finished this day.
     */
    private fun buildParkingEvents(
        allEventsToday: MutableList<Event>,
        prevDayEvent: Event?,
        yesterdayMs: Long,
        todayMs: Long
    ): List<Event> {
        val newEvents = mutableListOf<Event>()

        for (i in allEventsToday.indices) {
            val event = allEventsToday[i]
            if (event.type == Event.STATE_TRIP && allEventsToday.size > i + 1) {
                if (allEventsToday[i + 1].type == Event.STATE_TRIP) {
                    newEvents.add(
                        Event(
                            type = Event.STATE_PARKING,
                            from = event.to,
                            to = allEventsToday[i + 1].from
                        )
                    )
                }
            }
        }
        if (allEventsToday.size > 1) {
            allEventsToday.sortWith(compareBy<Event> { it.from?.timeMs })
        }

        val firstTripOfDay = allEventsToday.firstOrNull { it.type == Event.STATE_TRIP }
        // The opening parking starts one millisecond before yesterdayMs * 1000 and ends one
        // millisecond before the first trip. A zero coordinate on the trip start is replaced from
        // prevDayEvent's end point, which may be null.
        if (firstTripOfDay?.startedThisDay == true) {
            // missing coordinates are taken from the previous day's last event
            val parking = Event(
                type = Event.STATE_PARKING,
                from = DataPoint(
                    yesterdayMs * 1000 - 1,
                    if (firstTripOfDay.from?.y == 0.0) prevDayEvent?.to?.y else firstTripOfDay.from?.y,
                    if (firstTripOfDay.from?.x == 0.0) prevDayEvent?.to?.x else firstTripOfDay.from?.x
                ),
                to = DataPoint(
                    firstTripOfDay.from?.timeMs?.minus(1),
                    firstTripOfDay.from?.y,
                    firstTripOfDay.from?.x
                ),
                startedThisDay = false
            )
            // Marks an opening parking that has no earlier event before it.
            parking.firstAfterNothing = prevDayEvent == null
            newEvents.add(parking)
        }

        val lastTrip = allEventsToday.lastOrNull { it.type == Event.STATE_TRIP }
        // The closing parking runs from the last trip's end to todayMs * 1000 at the trip's end
        // position.
        if (lastTrip?.finishedThisDay == true) {
            val parking = Event(
                type = Event.STATE_PARKING,
                from = DataPoint(
                    lastTrip.to?.timeMs,
                    lastTrip.to?.y,
                    lastTrip.to?.x
                ),
                to = DataPoint(
                    todayMs * 1000,
                    lastTrip.to?.y,
                    lastTrip.to?.x
                )
            )
            parking.noTripsFurther = true
            newEvents.add(parking)
        }

        return newEvents
    }

    /**
     * Every child must be non-null here, since a null child throws.
     */
    private fun fillServerTimeForAll(eventsList: List<UnitEvent>, serverTime: ZonedTime, daysDiff: Int) {
        for (unitEvent in eventsList) {
            fillEventLocation(unitEvent, serverTime, daysDiff)
            val childEvents = unitEvent.childEvents
            if (childEvents != null) {
                for (child in childEvents) {
                    fillEventLocation(child!!, serverTime, daysDiff)
                }
            }
        }
    }

    /**
     * Coordinates come only from the start point; the time info comes from the start point, else
     * the end point, else the shifted day time.
     */
    private fun fillEventLocation(event: UnitEvent, serverTime: ZonedTime, daysDiff: Int) {
        event.longitude = event.from?.longitude
        event.latitude = event.from?.latitude

        var eventTime = serverTime
        val point = event.from ?: event.to
        val timeMs = point?.timeMs
        if (timeMs != null) {
            eventTime = sessionLocal.getTimeInfoAt(timeMs)
        }
        event.serverTime = ServerTime(eventTime.seconds, eventTime.timeZone)
        event.offsetFromNow = daysDiff
    }

    /**
     * Unlike getFuelSensors, this returns the raw SensorData records sent with the request,
     * without any calcFuel filter.
     */
    private fun getFuelSensorData(unitId: Long): List<SensorData>? {
        return itemLocal.getUnit(unitId).sensors
            ?.filter { it.type == "fuel level" }
    }

    /**
     * Ids of fuel level sensors whose calcFuel is not 0, so a null calcFuel passes; the result is
     * null when the unit has no sensors.
     */
    private fun getCalcFuelSensorIds(unitId: Long): List<Long>? {
        return itemLocal.getUnit(unitId).sensors?.toSensors()
            ?.filter { it.type == "fuel level" && it.calcFuel != 0 }
            ?.map { it.sensorId }
    }

    /**
     * Retypes the first registered event in place so it is shown as the total.
     */
    private fun markTotalRegistered(unitEventsList: List<UnitEvent>) {
        val sensor = unitEventsList.firstOrNull { it.type == Event.STATE_REGISTERED_EVENT }
        sensor?.type = Event.STATE_TOTAL_REGISTERED_EVENT
    }

    /**
     * Sums ignition time per sensor for at most the first three sensors in encounter order,
     * clipped to the day and capped at SECONDS_IN_DAY. It then appends one total event carrying
     * (sensorId, sensorName, seconds) triples.
     */
    private fun addIgnitionTotals(
        unitEventsList: MutableList<UnitEvent>,
        yesterdayMs: Long,
        todayMs: Long,
        daysDiff: Int,
        serverTime: ZonedTime
    ) {
        val sensorTypes = ArrayList<Triple<Long, String, Long>>()

        val ignitions = unitEventsList.filter { it.type == Event.STATE_IGNITION }
        // associate keeps one entry per sensorId, each holding the full filtered list for that id;
        // ignitions without an id form one group, for which sensorId!! below throws.
        val groupedBySensor = ignitions.associate { unitEvent ->
            unitEvent.sensorId to ignitions.filter { it.sensorId == unitEvent.sensorId }
        }

        // totals are built for at most three sensors
        for (sensor in groupedBySensor.values.take(3)) {
            var totalTimeForOneDay = 0L
            for (unitEvent in sensor) {
                val eventStart = unitEvent.from?.timeSec!!
                val eventEnd = unitEvent.to?.timeSec!!
                // Example: started yesterday and ending 3600 s after yesterdayMs adds 3600;
                // starting on or before the day start and ending at or after its end keeps
                // SECONDS_IN_DAY.
                var timeDiff = SECONDS_IN_DAY
                if (unitEvent.startedThisDay == false && unitEvent.finishedThisDay == true) {
                    timeDiff = eventEnd - yesterdayMs
                } else if (unitEvent.startedThisDay == true && unitEvent.finishedThisDay == false) {
                    timeDiff = todayMs - eventStart
                } else if (eventStart <= yesterdayMs) {
                    if (eventEnd < todayMs) {
                        timeDiff = eventEnd - eventStart
                    }
                } else {
                    timeDiff = eventEnd - eventStart
                }
                totalTimeForOneDay += timeDiff
            }
            if (totalTimeForOneDay > SECONDS_IN_DAY) {
                totalTimeForOneDay = SECONDS_IN_DAY
            }
            val sensorId = sensor.first().sensorId!!
            val sensorName = sensor.first().sensorName!!
            sensorTypes.add(Triple(sensorId, sensorName, totalTimeForOneDay))
        }

        val totalEvent = Event(
            type = Event.STATE_TOTAL_IGNITION,
            from = DataPoint(0L, null, null),
            to = DataPoint(0L, null, null),
            sensorDurations = sensorTypes
        ).toTotalUnitEvent()
        // currentDay is the calendar day of the shifted time.
        totalEvent.currentDay = DayUtils.getDay(daysDiff, serverTime.millis).time
        unitEventsList.add(totalEvent)
    }

    /**
     * Builds the ordinary day total from trips in eventsList and fuel events in tripsByDay; an
     * empty list yields an empty total of the same type.
     */
    private fun addTotalEvent(
        unitId: Long,
        tripsByDay: List<Event>?,
        eventsList: MutableList<UnitEvent>,
        yesterdayMs: Long,
        todayMs: Long,
        daysDiff: Int,
        serverTime: ZonedTime,
        measure: Int
    ) {
        if (eventsList.isNotEmpty()) {
            val track = ArrayList<Position>()
            // Example: measure 1 and a total of 15840 give 3.0 units; measure 0 and 2500 give 2.5.
            val divider = if (measure != 0 && (measure == 1 || measure == 2)) 5280 else 1000
            var tripsDurationSec = 0L
            for (event in eventsList) {
                if (event.type == Event.STATE_TRIP) {
                    val startSec = event.from?.timeSec!!
                    val endSec = event.to?.timeSec!!
                    // Example: a trip started this day at todayMs - 1800 and still running adds
                    // 1800; one crossing both bounds adds SECONDS_IN_DAY.
                    tripsDurationSec += if (event.startedThisDay == true && event.finishedThisDay == false) {
                        todayMs - startSec
                    } else if (event.startedThisDay == false && event.finishedThisDay == true) {
                        endSec - yesterdayMs
                    } else if (event.startedThisDay == false && event.finishedThisDay == false) {
                        SECONDS_IN_DAY
                    } else {
                        endSec - startSec
                    }
                }
            }

            // with a trip crossing the day border the distance comes from the whole-day trips
            val crossDayTrip = eventsList.firstOrNull {
                it.type == Event.STATE_TRIP && it.startedThisDay == false ||
                        it.type == Event.STATE_TRIP && it.finishedThisDay == false
            }
            var distanceUnit = ""
            var totalDistance = 0.0
            if (crossDayTrip != null) {
                // The whole-day trips supply distance and track, and for today a trailing live
                // trip is added on top. distanceWithMetrics must hold the unit as its second
                // space-separated word.
                val dayTrips = tripsByDay?.toUnitEvents()
                if (dayTrips != null) {
                    for (trip in dayTrips) {
                        if (trip.type == Event.STATE_TRIP && trip.from != null && trip.to != null) {
                            totalDistance += trip.distance!!.toDouble()
                            if (distanceUnit.isEmpty()) {
                                distanceUnit = trip.distanceWithMetrics!!.split(" ")[1]
                            }
                            track.addAll(trip.track)
                        }
                    }
                }
                if (daysDiff == 0 && eventsList.last().type == Event.STATE_TRIP) {
                    val lastTrip = eventsList.last()
                    totalDistance += lastTrip.distance!!.toDouble()
                    if (distanceUnit.isEmpty()) {
                        distanceUnit = lastTrip.distanceWithMetrics!!.split(" ")[1]
                    }
                    track.addAll(lastTrip.track)
                }
            } else {
                // Otherwise every trip with a start adds its distance and track, and its distance
                // must be set.
                for (trip in eventsList) {
                    if (trip.type == Event.STATE_TRIP && trip.from != null) {
                        totalDistance += trip.distance!!.toDouble()
                        if (distanceUnit.isEmpty()) {
                            distanceUnit = trip.distanceWithMetrics!!.split(" ")[1]
                        }
                        track.addAll(trip.track)
                    }
                }
            }

            // The fuel total counts only positive consumption events from sensors that calculate
            // fuel.
            val fuelSensorIds = getCalcFuelSensorIds(unitId)
            var totalFuel = 0.0
            val dayEvents = tripsByDay?.toUnitEvents()
            if (dayEvents != null) {
                for (event in dayEvents) {
                    if (event.type == Event.FUEL_CONSUMPTION && !fuelSensorIds.isNullOrEmpty() &&
                        fuelSensorIds.contains(event.sensorId)
                    ) {
                        val consumption = event.totalConsumption
                        if (consumption != null && consumption > 0.0) {
                            totalFuel += consumption
                        }
                    }
                }
            }

            val distanceInUnits = totalDistance / divider
            // Example: 12.34 units print as "12", while 4.567 prints as "4.57".
            val format = if (distanceInUnits >= 10.0) "%.0f" else "%.2f"
            // Parking time is the day's minutes minus trip minutes, never negative, and 0 once
            // trips reach 24 hours. Example: a past day with 7200 s of trips gives 1440 - 120 =
            // 1320 minutes, passed on as 79200000 ms. For today, the day length is the minutes
            // elapsed minus one.
            val parkingMinutes = if (tripsDurationSec / 3600 < 24L) {
                val dayMinutes = if (daysDiff == 0) DayUtils.getMinutesOfDay(serverTime) - 1L else 1440L
                val tripsMinutes = tripsDurationSec / 60
                if (dayMinutes >= tripsMinutes) dayMinutes - tripsMinutes else 0L
            } else {
                0L
            }
            // Example: 12 of fuel over 150 units gives 8.0 for measure 0 and 12.5 for measure 1;
            // no fuel gives 0.0. The value is rounded to one decimal below.
            val consumptionPerDistance = when (measure) {
                1, 2 -> if (totalFuel == 0.0) 0.0 else distanceInUnits / totalFuel
                0, 3 -> if (totalFuel == 0.0) 0.0 else totalFuel / distanceInUnits * 100
                else -> 0.0
            }

            val totalEvent = Event(
                type = Event.STATE_TOTAL,
                from = DataPoint(0L, null, null),
                to = DataPoint(0L, null, null),
                distanceWithMetrics = String.format(format, distanceInUnits) + " " + distanceUnit
            )
            val totalUnitEvent = totalEvent.toTotalUnitEvent(
                parkingMinutes * 60 * 1000,
                tripsDurationSec * 1000,
                track,
                totalFuel,
                (consumptionPerDistance * 10).roundToInt() / 10.0,
                sessionLocal.getMeasure()
            )
            totalUnitEvent.currentDay = DayUtils.getDay(daysDiff, serverTime.millis).time
            eventsList.add(totalUnitEvent)
            return
        }
        // An empty list still gets a total event, so every day shows one.
        val emptyTotal = Event(type = Event.STATE_TOTAL).toTotalUnitEvent()
        emptyTotal.currentDay = DayUtils.getDay(daysDiff, serverTime.millis).time
        eventsList.add(emptyTotal)
    }

    private fun addRegisteredEvents(
        registered: List<UnitEvent>,
        unitEventsList: MutableList<UnitEvent>
    ) {
        unitEventsList.addAll(registered)
    }

    /**
     * Drops events ending before the day or starting after it. Events without a start are kept,
     * and a missing end counts as the start. Example: with a day of 1000..2000, an event 900-999
     * is removed and 900-1000 is kept.
     */
    private fun removeEventsOutsideDay(eventsList: MutableList<UnitEvent>, yesterdayMs: Long, todayMs: Long) {
        eventsList.removeAll { event ->
            val startSec = event.from?.timeSec ?: return@removeAll false
            val endSec = event.to?.timeSec ?: startSec
            endSec < yesterdayMs || startSec > todayMs
        }
    }

    /**
     * Events other than LLS and theft are added unconditionally. LLS and theft events are added
     * only for sensors that calculate fuel, and with no such sensors none are added.
     */
    private fun addLlsAndTheftEvents(
        unitId: Long,
        allEventsToday: MutableList<Event>,
        eventsLlsTheft: List<Event>
    ) {
        allEventsToday.addAll(eventsLlsTheft.filter { it.type != Event.STATE_LLS && it.type != Event.STATE_THEFT })

        val fuelSensorIds = getCalcFuelSensorIds(unitId)
        val eventsLlsAndTheft = eventsLlsTheft
            .filter { it.type == Event.STATE_LLS || it.type == Event.STATE_THEFT }

        // fuel level and theft events stay only for sensors that calculate fuel
        if (!fuelSensorIds.isNullOrEmpty()) {
            allEventsToday.addAll(eventsLlsAndTheft.filter { fuelSensorIds.contains(it.sensorId) })
        }
    }

    /**
     * Names ignitions after "engine operation" sensors matched by id; unmatched ignitions keep
     * their name.
     */
    private fun assignSensorNames(allEventsToday: List<UnitEvent>, unitId: Long) {
        val sensors = getEngineSensors(unitId)
        if (sensors != null) {
            for (sensor in sensors) {
                for (unitEvent in allEventsToday) {
                    if (unitEvent.type == Event.STATE_IGNITION && unitEvent.sensorId == sensor.sensorId) {
                        unitEvent.sensorName = sensor.name
                    }
                }
            }
        }
    }

    /**
     * Returns true when no trip starts or ends strictly inside the day. Example: with a day of
     * 1000..2000, trip 500-1000 does not count but 500-1001 does. Ignition durations are measured
     * first, because ignitions are removed afterwards whenever such a trip exists.
     */
    private fun filterEventsInRange(eventsList: MutableList<UnitEvent>, yesterdayMs: Long, todayMs: Long): Boolean {
        val noTripsInDay = eventsList.none { event ->
            event.type == Event.STATE_TRIP &&
                    (event.to?.timeSec!! in (yesterdayMs + 1) until todayMs ||
                            event.from?.timeSec!! in (yesterdayMs + 1) until todayMs)
        }
        computeIgnitionDurations(eventsList)
        if (!noTripsInDay) {
            eventsList.removeAll { it.type == Event.STATE_IGNITION }
        }
        return noTripsInDay
    }

    /**
     * Adds to every parking the seconds covered by ignitions of the first sensor met in list
     * order; ignitions without a sensorId are skipped.
     */
    private fun computeIgnitionDurations(eventsList: List<UnitEvent>) {
        val ignitions = eventsList.filter { it.type == Event.STATE_IGNITION }
        if (ignitions.isEmpty()) {
            return
        }
        val ignitionsBySensor = LinkedHashMap<Long, MutableList<UnitEvent>>()
        for (ignition in ignitions) {
            val sensorId = ignition.sensorId
            if (sensorId != null) {
                if (ignitionsBySensor[sensorId] == null) {
                    ignitionsBySensor[sensorId] = mutableListOf(ignition)
                    continue
                }
                ignitionsBySensor[sensorId]?.add(ignition)
            }
        }
        // ignition time inside a parking is counted by the first sensor only
        for (event in eventsList) {
            if (event.type == Event.STATE_PARKING) {
                var ignitionDuration = 0L
                for (ignition in ignitionsBySensor.entries.firstOrNull()?.value.orEmpty()) {
                    val ignitionStart = ignition.from?.timeSec!!
                    val ignitionEnd = ignition.to?.timeSec!!
                    val parkingStart = event.from?.timeSec!!
                    val parkingEnd = event.to?.timeSec!!
                    // Examples for parking 100-200: ignition 50-250 adds 100, 150-250 adds 50,
                    // 50-120 adds 20 and 120-180 adds 60. One ending at 100 or starting at 200
                    // adds 0.
                    if (ignitionStart <= parkingStart && ignitionEnd >= parkingEnd) {
                        ignitionDuration += parkingEnd - parkingStart
                    } else if (ignitionStart in parkingStart until parkingEnd && ignitionEnd >= parkingEnd) {
                        ignitionDuration += parkingEnd - ignitionStart
                    } else if (ignitionStart <= parkingStart && ignitionEnd in (parkingStart + 1)..parkingEnd) {
                        ignitionDuration += ignitionEnd - parkingStart
                    } else if (ignitionStart >= parkingStart && ignitionEnd <= parkingEnd) {
                        ignitionDuration += ignitionEnd - ignitionStart
                    }
                }
                event.ignitionDuration = ignitionDuration
            }
        }
    }

    /**
     * Keeps per interval only consumption events from sensors that calculate fuel; with no such
     * sensors nothing is applied.
     */
    private fun applyFuelSensorData(
        unitId: Long,
        consumptionsByIntervals: List<Pair<TimeInterval, List<Event>>>,
        eventsList: List<UnitEvent>
    ) {
        val fuelSensorIds = getCalcFuelSensorIds(unitId)
        if (!fuelSensorIds.isNullOrEmpty()) {
            val filtered = consumptionsByIntervals.map { (interval, events) ->
                interval to events.filter { fuelSensorIds.contains(it.sensorId) }
            }
            applyFuelConsumptions(filtered, eventsList)
        }
    }

    /**
     * Each interval finds its trip by exact start second; without a match the built children are
     * not stored anywhere.
     */
    private fun applyFuelConsumptions(
        consumptionsByIntervals: List<Pair<TimeInterval, List<Event>>>,
        eventsList: List<UnitEvent>
    ) {
        for ((interval, consumptionEvents) in consumptionsByIntervals) {
            val trip = eventsList.firstOrNull {
                it.type == Event.STATE_TRIP && it.from?.timeSec == interval.from
            }
            val childEvents: MutableList<UnitEvent?>? = if (trip?.childEvents.isNullOrEmpty()) {
                ArrayList()
            } else {
                trip?.childEvents?.toMutableList()
            }
            val consumptions = consumptionEvents.toChildUnitEvents()
            var totalConsumption = 0.0
            for (consumption in consumptions) {
                totalConsumption += consumption?.totalConsumption ?: 0.0
            }
            val measure = sessionLocal.getMeasure()
            var divider = 1000
            if (measure != 0 && (measure == 1 || measure == 2)) {
                divider = 5280
            }
            // Trip distance in display units, or 0.0 when there is no trip or distance.
            val distance = trip?.distance?.let { it.toDouble() / divider } ?: 0.0
            // Example: 150 units with 12 consumed give 8.0 for measures 0 and 3, and 12.5 for
            // measures 1 and 2.
            val consumptionPerDistance = when (measure) {
                0 -> 100 / (distance / totalConsumption)
                1, 2 -> distance / totalConsumption
                3 -> 100 / (distance / totalConsumption)
                else -> 0.0
            }
            // the first consumption event carries the totals of the interval
            if (consumptions.isNotEmpty()) {
                val firstConsumption = consumptions.first()
                if (firstConsumption != null) {
                    firstConsumption.totalConsumption = totalConsumption
                    firstConsumption.consumptionPerDistance = consumptionPerDistance
                    firstConsumption.userMeasure = measure
                    // Only the first consumption event of the interval is added to the trip's
                    // children; the others only feed the sum.
                    childEvents?.add(firstConsumption)
                }
            }
            childEvents?.forEach { it?.userMeasure = measure }
            if (childEvents != null && childEvents.size > 1) {
                // Children are ordered by start time, with those lacking a start first.
                childEvents.sortWith(compareBy<UnitEvent?> { it?.from?.timeMs })
            }
            trip?.childEvents = childEvents
        }
    }

    /**
     * Adds back ignitions still running at the day end, but only when the day closes with a
     * parking and no trip runs past the day end.
     */
    private fun attachIgnitionEvents(
        unitEventsList: MutableList<UnitEvent>,
        todayMs: Long,
        rawEventsToday: List<Event>,
        allEventsToday: List<Event>,
        unitId: Long
    ) {
        // The end-of-day parking is the one ending exactly at todayMs.
        val lastParking = unitEventsList.firstOrNull {
            it.type == Event.STATE_PARKING && it.to?.timeSec == todayMs
        }
        val noTripsAfterDay = rawEventsToday.none {
            it.type == Event.STATE_TRIP && it.to?.timeSec!! > todayMs
        }

        // ignitions still running at the end of the day
        val allIgnition = allEventsToday
            .filter {
                // Ignitions strictly spanning todayMs are taken from the raw list, so ones removed
                // by filterEventsInRange still count.
                it.type == Event.STATE_IGNITION && it.from?.timeSec!! < todayMs && it.to?.timeSec!! > todayMs
            }
            .toUnitEvents()
            .toMutableList()

        for (ignition in allIgnition) {
            if (lastParking != null) {
                // Ignitions that began at or before the end-of-day parking are moved to start one
                // millisecond before todayMs * 1000 and flagged.
                if (ignition.from?.timeSec!! <= lastParking.from?.timeSec!!) {
                    ignition.from?.timeMs = todayMs * 1000 - 1
                    ignition.ignitionStartedBeforeLastParking = true
                }
            }
        }

        assignSensorNames(allIgnition, unitId)

        if (lastParking != null && noTripsAfterDay) {
            if (allIgnition.isNotEmpty()) {
                unitEventsList.addAll(allIgnition)
            }
        }
    }

    /**
     * Sensors typed "engine operation", or null when the unit has no sensor list.
     */
    private fun getEngineSensors(unitId: Long): List<SensorData>? =
        itemLocal.getUnit(unitId).sensors
            ?.filter { it.type == "engine operation" }

}
