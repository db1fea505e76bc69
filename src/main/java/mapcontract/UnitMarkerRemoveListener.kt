package mapcontract

import entities.UnitMarker

/** Told by a map engine (MapDelegate). */
interface UnitMarkerRemoveListener {
    fun onUnitMarkerRemoved(unitMarker: UnitMarker)
}
