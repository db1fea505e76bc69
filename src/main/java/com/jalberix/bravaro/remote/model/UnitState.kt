package com.jalberix.bravaro.remote.model

/**
 * The last state of a unit: its trip, ignition, fuel levels by sensor id and sensor values.
 */
class UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
    var lls: Map<Long, Double> = emptyMap()
    var sensors: List<UnitEvent> = emptyList()
}
