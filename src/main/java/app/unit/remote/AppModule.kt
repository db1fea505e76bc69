package app.unit.remote

import app.units2.UnitStateList
import com.jalberix.bravaro.data.model.item.Point
import com.jalberix.bravaro.data.model.item.SensorState
import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.remote.model.UnitState as RemoteUnitState

/**
 * Turns the unit states that the server sends into the app's unit states.
 */
object AppModule {
    fun map(result: CheckUpdatesResult): UnitStateList = map(result.states)

    fun map(states: Map<Long, RemoteUnitState>): UnitStateList =
        UnitStateList(states.map { (id, state) -> toUnitState(id, state) })

    private fun toUnitState(id: Long, state: RemoteUnitState): UnitState {
        val trip = state.trip
        return UnitState(
            id = id,
            state = trip?.state,
            from = trip?.from?.let { Point(it.time, it.y, it.x) },
            to = trip?.to?.let { Point(it.time, it.y, it.x) },
            maxSpeed = trip?.maxSpeed,
            distance = trip?.distance
        ).apply {
            ignition = state.ignition
            fuelLevel = state.lls.values.firstOrNull()?.toString()
            sensorStates = state.sensors.mapNotNull { e -> e.systemId.toLongOrNull()?.let { SensorState(it, e.value) } }
        }
    }
}
