package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The holder of a parent row of an ItemAdapter: draws the parent and whether it is open. */
abstract class ItemViewHolder<P, C>(val view: View) : RecyclerView.ViewHolder(view) {
    private var expanded = false

    fun isExpanded(): Boolean = expanded

    internal fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    open fun applyExpandState(expanded: Boolean, animate: Boolean = false) {}

    abstract fun bind(parent: P, index: Int)
}
