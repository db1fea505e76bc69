package app.adapter

/** The holder of a child row of an ItemAdapter. */
interface ChildViewHolder<C> {
    fun bind(child: C, position: Int)
}
