package model

import android.content.Context
import br.rastreasul.rastreasul.R
import reorderable.ReorderableLabel

/**
 * One tab of the navigation bar in the order editor, by the root screen's tab id (0 units, 1 map,
 * 2 reports, 3 notifications, 4 geofences, 5 dashboard, 6 settings, 7 monitor, 8 video, 9 track);
 * id -1 is the separator between shown and hidden tabs. The settings tab is locked: it always
 * stays in the bar and is not offered for reordering.
 */
class MenuItemUi(override val id: Int) : ReorderableLabel {
    val isEnabled: Boolean = true
    val isLocked: Boolean = id == SETTINGS_ID
    val isHideable: Boolean = id != SETTINGS_ID
    var isVisible: Boolean = true
    var position: Int = 0

    override fun getOrder(): Int = position

    override fun getContentDescription(context: Context?): String {
        val res = TITLES.getOrNull(id) ?: return ""
        return context?.getString(res) ?: ""
    }

    companion object {
        private const val SETTINGS_ID = 6
        private val TITLES = listOf(
            R.string.navigation_bar_item_units,
            R.string.navigation_bar_item_map,
            R.string.navigation_bar_item_reports,
            R.string.navigation_bar_item_notifications,
            R.string.navigation_bar_item_geofences,
            R.string.navigation_bar_item_dashboard,
            R.string.settings,
            R.string.navigation_bar_item_monitor,
            R.string.navigation_bar_item_video,
            R.string.navigation_bar_item_track
        )
    }
}
