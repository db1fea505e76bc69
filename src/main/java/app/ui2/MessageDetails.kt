package app.ui2

/**
 * The host a MessageView shows its details through: it receives the text to show.
 */
interface MessageDetails {
    fun setMessage(message: String?)
}
