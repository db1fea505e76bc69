/*
 * Callback for a picked unit; clearing and cancelling default to doing nothing.
 */
package app.units3

interface UnitSelectionListener {
	fun onUnitPicked(unitId: Long, unitName: String)
	fun onSelectionCleared() {}
	fun onCancelled() {}
}
