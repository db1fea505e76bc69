/*
 * setItems stores the full list and recomputes the shown list with the last tag applied. The
 * Filter runs performFiltering on a worker thread over allItems, then publishResults on the UI
 * thread stores the tag and the shown list. Binding and clicks both read shownItems, so every
 * adapter position refers to the filtered list, and getCurrentItems returns that same list.
 */
package app.videofiles

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.PlayerUiEvent
import app.utils.ViewUtils.dpToPx
import common.OnEventClickListener

/**
 * A unit's video files, one row each with the video's name. The filter keeps the files of one
 * tag; an empty tag shows them all. A tap on a row goes to the click listener.
 */
class FilesAdapter(
    private val recyclerView: RecyclerView,
    private val clickListener: OnEventClickListener<PlayerUiEvent>
) : RecyclerView.Adapter<FilesAdapter.ViewHolder>(), Filterable {

    /**
     * Volatile because performFiltering reads allItems off the main thread while setItems writes
     * it on the main thread.
     */
    @Volatile
    var allItems: List<PlayerUiEvent> = emptyList()
        private set

    private var shownItems: List<PlayerUiEvent> = emptyList()
    /**
     * Holds the last tag published by the filter; setItems reapplies it, so new items keep the
     * current filtering.
     */
    private var tag: String? = null

    fun setItems(items: List<PlayerUiEvent>) {
        allItems = items
        shownItems = filtered(items, tag)
        notifyDataSetChanged()
    }

    /** The files the list shows now, after the tag filter. */
    fun getCurrentItems(): List<PlayerUiEvent> = shownItems

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val items = filtered(allItems, constraint?.toString())
            return FilterResults().apply {
                values = items
                count = items.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            tag = constraint?.toString()
            shownItems = results.values as List<PlayerUiEvent>
            notifyDataSetChanged()
        }
    }

    /**
     * A null or empty tag keeps every item; otherwise only items whose tag equals it exactly stay.
     * For example, tag "x" keeps only the items tagged "x".
     */
    private fun filtered(items: List<PlayerUiEvent>, tag: String?): List<PlayerUiEvent> =
        if (tag.isNullOrEmpty()) items else items.filter { it.tag == tag }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(dpToPx(16f), dpToPx(12f), dpToPx(16f), dpToPx(12f))
        }
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(shownItems[position])
    }

    override fun getItemCount(): Int = shownItems.size

    inner class ViewHolder(private val row: TextView) : RecyclerView.ViewHolder(row) {

        fun bind(item: PlayerUiEvent) {
            row.text = item.file.name
            // The position is read at click time rather than bind time, so a row moved since
            // binding reports its current item. NO_POSITION, which occurs while a data change is
            // pending, is ignored.
            row.setOnClickListener { v ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(shownItems[position], v, position)
                }
            }
        }
    }
}
