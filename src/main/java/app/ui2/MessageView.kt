package app.ui2

/**
 * The details host may be null; resolved strings may be null, so callers must handle null.
 */
interface MessageView {
    fun showDetails(details: MessageDetails?)
    fun showText(text: String)
    fun getStringRes(id: Int): String?
}
