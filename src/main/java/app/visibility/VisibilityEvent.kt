/*
 * The screens send these events to VisibilityViewModel.handleUiEvent. Hidden is instead dispatched
 * to the activity's navigation state by VisibilityView after a save, and the view model ignores
 * it.
 */
package app.visibility

import app.model.UnitModel
import app.ui2.AppModule
import com.jalberix.bravaro.data.model.MonitoringMode

/** What the content-visibility screens tell their host, and that they were hidden. */
sealed class VisibilityEvent : AppModule {
    object Init : VisibilityEvent()
    object SelectGroups : VisibilityEvent()
    data class TextChanged(val text: String) : VisibilityEvent()
    object SelectAll : VisibilityEvent()
    object DeselectAll : VisibilityEvent()
    data class UnitSelected(val unit: UnitModel) : VisibilityEvent()
    data class UnitDeselected(val unit: UnitModel) : VisibilityEvent()
    data class MonitoringModeChanged(val mode: MonitoringMode) : VisibilityEvent()
    object Hidden : VisibilityEvent()
}
