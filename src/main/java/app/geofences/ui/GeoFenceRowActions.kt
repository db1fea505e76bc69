package app.geofences.ui

import android.view.View
import android.widget.PopupMenu
import androidx.annotation.StringRes

/**
 * Opens a popup menu under anchor with one item per action, titled by its string; choosing an
 * item runs its action.
 */
fun showRowActions(anchor: View, actions: List<Pair<Int, () -> Unit>>) {
    if (actions.isEmpty()) return
    val popup = PopupMenu(anchor.context, anchor)
    actions.forEachIndexed { index, (title, _) -> popup.menu.add(0, index, index, title) }
    popup.setOnMenuItemClickListener { item ->
        actions[item.itemId].second()
        true
    }
    popup.show()
}

/** One row action: its menu title and what it does. */
fun rowAction(@StringRes title: Int, action: () -> Unit): Pair<Int, () -> Unit> = title to action
