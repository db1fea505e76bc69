package app.history

import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.HistoryData
import com.jalberix.bravaro.data.model.SensorData

/**
 * The server's calls behind a unit's history: a day's trips (plain, or by the unit's trip
 * detector) and the events that the history shows beside them. Times are seconds.
 */
interface HistoryRemote {

    fun getTrips(unitId: Long, timeFrom: Long, timeTo: Long, measure: Int, sid: String): MutableList<Event>

    fun getDetectorTrips(unitId: Long, timeFrom: Long, timeTo: Long, measure: Int, sid: String): MutableList<Event>

    /**
     * requestFrom..requestTo widen the day dayFrom..dayTo to the trips crossing its bounds;
     * tripIntervals and tripTimes are "from-to|from-to" keys of the day's trips (cut to the day,
     * and whole); fuel consumption by trip is asked only with withFuel and fuel sensors.
     */
    fun getHistoryData(
        unitId: Long,
        requestFrom: Long,
        dayFrom: Long,
        dayTo: Long,
        requestTo: Long,
        measure: Int,
        tripIntervals: String,
        distanceMeasure: Int,
        distance: Double,
        fuelSensors: List<SensorData>?,
        tripTimes: String,
        sid: String,
        withFuel: Boolean
    ): HistoryData
}
