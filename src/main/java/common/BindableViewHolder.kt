package common

/** A list row that shows one item. */
interface BindableViewHolder<T> {
    fun bind(item: T, position: Int)
}
