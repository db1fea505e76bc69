package events

/** What a host screen and the list shown in its child router tell each other. */
interface ViewEvent

/** A screen that takes view events from its host or its child. */
interface ViewEventHandler {
    fun onViewEvent(viewEvent: ViewEvent)
}

/** The child's count of selected rows changed. */
data class SelectedCountChanged(val count: Int) : ViewEvent

/** The child has rows that can be selected for deletion. */
object ShowSelectForDeletion : ViewEvent

/** The child has no rows to select. */
object HideSelectForDeletion : ViewEvent

/** At least one row is selected: deletion can run. */
object ShowDeleteSelected : ViewEvent

/** No row is selected any more: deletion is off. */
object SelectedPoint : ViewEvent

/** The child left selection mode by itself (e.g. after a reload). */
object ResetSelection : ViewEvent

/** The user confirmed the deletion of the selected rows. */
object ConfirmDeletion : ViewEvent

object EnterSelection : ViewEvent

object ExitSelection : ViewEvent

object SelectAll : ViewEvent

object UnselectAll : ViewEvent

/** The list is to be loaded again (a new notification was saved, or the network came back). */
object EventGroup : ViewEvent
