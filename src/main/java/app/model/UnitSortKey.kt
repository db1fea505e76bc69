package app.model

/**
 * A unit of a tapped map cluster, as its list shows it: id, name (the list is sorted by it) and
 * what the map had for it (its icon or position).
 */
class UnitSortKey(val id: Long, val name: String, val tag: Any? = null)
