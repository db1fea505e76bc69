package app.tracking

/** Told about taps on a map's units: a unit picked by id and name, or a map object (unit marker or cluster). */
interface UnitClickListener {
    fun onUnitClick(unitId: Long?, unitName: String)

    fun onMapObjectSelected(item: Any?) {}
}
