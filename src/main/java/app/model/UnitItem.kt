package app.model

/**
 * A unit, or a group of units (isGroup, with unitIds), that can be picked in a list.
 */
data class UnitItem(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val isGroup: Boolean = false,
    val unitIds: List<Long> = emptyList(),
    val trackSpeed: String? = null,
    val userMeasureSystem: Int? = null,
    val subtitle: String? = null
)
