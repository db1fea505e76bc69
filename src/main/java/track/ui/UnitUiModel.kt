/*
 * UI-side view of a unit; trackSpeed and userMeasureSystem may be null.
 */
package track.ui

data class UnitUiModel(
    val id: Long,
    val name: String,
    val trackSpeed: String?,
    val userMeasureSystem: Int?
)
