package app.presentation.root

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.menu.MenuItem
import br.rastreasul.rastreasul.R

/**
 * The root screen's frame: the selected tab's content above a bar of tabs. A tap on a tab tells
 * the any-item listener, then asks the selection listener to open the tab with the data kept for
 * it (updateItemData); the tab is marked selected when the listener accepts it.
 */
class BottomNavigationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var onItemSelected: (Int, Any?) -> Boolean = { _, _ -> false }
    private var onAnyItemClicked: () -> Unit = {}
    private var items: List<MenuItem> = emptyList()
    private var selectedId: Int = -1
    private val badges = mutableSetOf<Int>()
    private val itemData = mutableMapOf<Int, Any?>()

    fun setOnNavigationItemSelectedListener(listener: (Int, Any?) -> Boolean) {
        onItemSelected = listener
    }

    fun setOnAnyItemClicked(listener: () -> Unit) {
        onAnyItemClicked = listener
    }

    fun setMenuItems(items: List<MenuItem>, selectedId: Int) {
        this.items = items
        this.selectedId = selectedId
        val tabs = findViewById<LinearLayout>(R.id.tabs)!!
        tabs.removeAllViews()
        items.forEach { item ->
            tabs.addView(TextView(context).apply {
                tag = item.id
                gravity = Gravity.CENTER
                // A label stays on one line; the bar scrolls where the labels don't fit.
                maxLines = 1
                setPadding(PADDING / 2, PADDING, PADDING / 2, PADDING)
                setOnClickListener {
                    onAnyItemClicked()
                    select(item.id)
                }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f))
        }
        updateTabs()
    }

    /** Opens the tab as a tap on it would, without telling the any-item listener. */
    fun animateSelectItem(id: Int) {
        select(id)
    }

    fun showBadge(id: Int) {
        badges.add(id)
        updateTabs()
    }

    fun hideBadge(id: Int) {
        badges.remove(id)
        updateTabs()
    }

    fun updateItemData(id: Int, data: Any?) {
        itemData[id] = data
    }

    private fun select(id: Int) {
        if (onItemSelected(id, itemData[id])) {
            selectedId = id
            updateTabs()
        }
    }

    private fun updateTabs() {
        val tabs = findViewById<LinearLayout>(R.id.tabs) ?: return
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as TextView
            val id = tab.tag as Int
            val title = context.getString(titleOf(id))
            tab.text = if (id in badges) "$title •" else title
            tab.isSelected = id == selectedId
            tab.setTextColor(if (id == selectedId) SELECTED_COLOR else COLOR)
        }
    }

    private fun titleOf(id: Int): Int = when (id) {
        0 -> R.string.tab_home
        1 -> R.string.tab_map
        2 -> R.string.tab_reports
        3 -> R.string.tab_notifications
        4 -> R.string.tab_geofences
        5 -> R.string.tab_dashboard
        6 -> R.string.tab_settings
        7 -> R.string.tab_monitoring
        8 -> R.string.tab_video
        else -> R.string.tab_tracks
    }

    private companion object {
        const val PADDING = 24
        const val COLOR = 0xFFB0B0B0.toInt()
        const val SELECTED_COLOR = 0xFFFFFFFF.toInt()
    }
}
