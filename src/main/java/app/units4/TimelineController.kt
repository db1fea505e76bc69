package app.units4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import common.OnEventClickListener
import app.model.UnitModel
import app.visibility.UnitListItem
import common.BaseListAdapter
import common.BindableViewHolder

/**
 * The units list of the map tab: one row of the unit's name each, filtered by name; a tapped row
 * is reported as its unit's id and name.
 */
class TimelineController(
    private val listener: OnEventClickListener<UnitListItem>
) : BaseListAdapter<TimelineController.UnitHolder, UnitModel>() {

    override fun onPositionChanged(position: Int) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return UnitHolder(view)
    }

    inner class UnitHolder(view: View) : RecyclerView.ViewHolder(view), BindableViewHolder<UnitModel> {
        private val nameView = view.findViewById<View>(android.R.id.text1) as TextView

        override fun bind(item: UnitModel, position: Int) {
            nameView.text = item.name
            itemView.setOnClickListener { listener.onItemClick(UnitListItem(item.id, item.name), it, position) }
        }
    }
}
