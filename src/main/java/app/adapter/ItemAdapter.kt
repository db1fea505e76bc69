/*
 * Flattens a list of parents into RecyclerView rows. rebuild puts each parent's row first,
 * followed by its children when that parent is open. Open state lives in expandedKeys by each
 * parent's expandKey, not by position. Because of that, setItems keeps a parent open across new
 * lists when its key recurs. Tapping a parent row calls toggle, which flips its key and rebuilds;
 * every rebuild refreshes the whole list.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of parents that open into their children: tapping a parent row shows or hides its
 * children below it. Parents stay open across new items by their expand key.
 */
abstract class ItemAdapter<P : ExpandableItem<C>, C> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One row: a parent (item null) or a child of value. */
    class Entry<P, C>(val value: P?, val item: C?, private val expanded: Boolean) {
        fun isGroupItem(): Boolean = item == null
        fun isCollapsed(): Boolean = item == null && !expanded
    }

    private var parents: List<P> = emptyList()
    /**
     * Parents that share an expandKey, including a null one, open and close together.
     */
    private val expandedKeys = mutableSetOf<Any?>()

    var currentItems: List<Entry<P, C>> = emptyList()
        private set

    open fun setItems(items: List<P>, animate: Boolean = true) {
        parents = items
        rebuild()
    }

    fun submitItems(items: List<P>) = setItems(items, true)

    /** Closes every open parent. */
    fun clearSelection() {
        expandedKeys.clear()
        rebuild()
    }

    /** The parent row at the position was swiped away. */
    open fun removeGroup(removeIndex: Int) {}

    open fun onItemDismissed(position: Int) = removeGroup(position)

    abstract fun createGroupHolder(parentViewGroup: ViewGroup, viewType: Int): ItemViewHolder<P, C>

    abstract fun createComposeHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun getItemCount(): Int = currentItems.size

    override fun getItemViewType(position: Int): Int =
        if (currentItems[position].isGroupItem()) TYPE_PARENT else TYPE_CHILD

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_PARENT) createGroupHolder(viewGroup, viewType) else createComposeHolder(viewGroup, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entry = currentItems[position]
        when (holder) {
            is ItemViewHolder<*, *> -> {
                val parentHolder = holder as ItemViewHolder<P, C>
                parentHolder.setExpanded(!entry.isCollapsed())
                parentHolder.bind(entry.value ?: return, position)
                // The position is read at click time, because rows shift after a rebuild; a row
                // with no position gives getOrNull nothing to find, so the tap does nothing.
                parentHolder.itemView.setOnClickListener { toggle(parentHolder.bindingAdapterPosition) }
            }
            is ChildViewHolder<*> -> (holder as ChildViewHolder<C>).bind(entry.item ?: return, position)
        }
    }

    private fun toggle(position: Int) {
        val parent = currentItems.getOrNull(position)?.value ?: return
        // A parent with no children never opens, so its key is never stored.
        if (parent.children.isEmpty()) return
        // remove returns true when the key was open, so it closes; otherwise it is added and the
        // parent opens.
        if (!expandedKeys.remove(parent.expandKey)) expandedKeys.add(parent.expandKey)
        rebuild()
    }

    private fun rebuild() {
        currentItems = parents.flatMap { parent ->
            val open = parent.expandKey in expandedKeys && parent.children.isNotEmpty()
            // With parent A open with children a1 and a2 and parent B closed, the rows are A, a1,
            // a2, B.
            listOf(Entry<P, C>(parent, null, open)) + if (open) parent.children.map { Entry(parent, it, true) } else emptyList()
        }
        // Every row is redrawn, since no per-row change is computed.
        notifyDataSetChanged()
    }

    companion object {
        const val TYPE_CHILD = 0
        const val TYPE_PARENT = 2
    }
}
