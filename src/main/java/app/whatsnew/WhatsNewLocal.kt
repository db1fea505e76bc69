package app.whatsnew

/**
 * Local source of the "what's new" texts shown after an update.
 */
interface WhatsNewLocal {
    /**
     * Null when the app ships no such list.
     */
    fun getItems(): Array<String>?
}
