package app.whatsnew

import app.data.KeyProvider

/** The "what's new" texts of this version, or none when the app ships no list. */
class WhatsNewRepositoryImpl(private val local: WhatsNewLocal) : KeyProvider {

    override val keys: Array<String>
        get() = local.getItems() ?: emptyArray()
}
