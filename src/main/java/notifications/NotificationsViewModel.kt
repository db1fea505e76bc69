package notifications

import androidx.lifecycle.ViewModel

/** What the notifications screen keeps across its view: the number of rows selected in its child. */
class NotificationsViewModel : ViewModel() {
    var selectedCount: Int = 0
}
