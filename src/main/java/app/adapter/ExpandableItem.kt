package app.adapter

/** A list entry that opens into child rows: its children, and the key its open state is kept by. */
interface ExpandableItem<C> {
    val children: List<C>
    val expandKey: Any?
}
