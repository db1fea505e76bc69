package mapcontract

import entities.UnitMarker

/** Told by a map engine (MapDelegate). */
interface UnitMarkerUpdateListener {
    fun onUnitMarkerUpdated(unitMarker: UnitMarker)
}
