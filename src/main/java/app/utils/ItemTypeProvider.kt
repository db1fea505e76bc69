package app.utils

/** A list adapter whose rows can be swiped away: told the position of the row swiped. */
interface ItemTypeProvider {
    fun onItemDismissed(position: Int)
}
