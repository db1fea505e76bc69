package app.tracking

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import app.model.UnitSortKey
import com.bluelinelabs.conductor.Controller

/**
 * The list of the units of a tapped map cluster, in the given order, at the bottom over the map.
 * Tapping a unit tells the host and closes the list.
 */
class NavigationRouter(args: Bundle) : Controller(args) {

    /** Told which unit of the cluster was picked. */
    interface ItemsHost {
        fun onUnitClick(unitId: Long?, unitName: String)
    }

    private var units: Array<UnitSortKey> = emptyArray()
    private var host: ItemsHost? = null

    constructor(units: Array<UnitSortKey>, host: ItemsHost) : this(Bundle()) {
        this.units = units
        this.host = host
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val root = FrameLayout(container.context)
        // A dim over the screen below, which stays in place while the list is shown.
        root.setBackgroundColor(0x99000000.toInt())
        val list = ListView(container.context)
        list.setBackgroundResource(android.R.color.white)
        root.addView(list, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        list.adapter = ArrayAdapter(container.context, android.R.layout.simple_list_item_1, units.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            val unit = units[position]
            router.popController(this)
            host?.onUnitClick(unit.id, unit.name)
        }
        return root
    }
}
