package unitselection

import app.model.UnitItem

/** What a picker list is asked to do. */
sealed class ActionType {
    /** Loads the items; [id] narrows the units as the use case takes it (null: all). */
    data class LoadItems(val id: Long?) : ActionType()
    data class Filter(val text: String) : ActionType()
    object Clear : ActionType()
    data class Select(val item: UnitItem, val multiple: Boolean) : ActionType()
    data class Deselect(val item: UnitItem) : ActionType()
    object SelectAll : ActionType()
    object DeselectAll : ActionType()
    object Reset : ActionType()
    data class SetPreselected(val ids: List<Long>) : ActionType()
}
