package app.visibility

/** A unit as a plain list row shows it. */
data class UnitListItem(val id: Long, val name: String)
