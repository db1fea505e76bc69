/*
 * Keeps two lists: allItems holds everything that was set, and items holds what the current query
 * shows. setItems applies the last published query again. Every change passes through show, which
 * redraws the whole list and reports its size.
 */
package common

import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.result.Named

/**
 * A list adapter over items of T whose holders bind one item each. filter keeps the items whose
 * name contains the query (any case); after each change onPositionChanged gets the shown count.
 */
abstract class BaseListAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>(), Filterable {

    @Volatile
    private var allItems: List<T> = emptyList()
    private var items: List<T> = emptyList()
    private var query: String = ""

    abstract fun onPositionChanged(position: Int)

    fun setItems(items: List<T>) {
        allItems = items
        show(filtered(query))
    }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * The cast assumes that every holder implements BindableViewHolder; any other holder fails
     * with a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder as BindableViewHolder<T>).bind(items[position], position)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults().apply {
            val list = filtered(constraint?.toString().orEmpty())
            values = list
            count = list.size
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The query is saved only when results are published, so a later setItems filters by
            // the query on screen.
            query = constraint?.toString().orEmpty()
            show(results.values as List<T>)
        }
    }

    private fun filtered(query: String): List<T> =
        if (query.isEmpty()) allItems else allItems.filter { nameOf(it).contains(query, ignoreCase = true) }

    private fun nameOf(item: T): String = (item as? Named)?.name ?: item.toString()

    private fun show(list: List<T>) {
        items = list
        notifyDataSetChanged()
        onPositionChanged(list.size)
    }
}
