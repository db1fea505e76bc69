package app.data

/**
 * Only refresh and setVisible take input; every property here is read-only.
 */
interface ListState {
    fun refresh()
    val isReady: Boolean
    val isEmpty: Boolean
    val title: String
    val size: Int
    fun setVisible(visible: Boolean)
    val index: Int
}
