package whatsnew

import android.content.Context
import app.whatsnew.WhatsNewLocal

class WhatsNewItemsProvider(private val context: Context) : WhatsNewLocal {
    override fun getItems(): Array<String>? {
        // Looked up by name at runtime rather than through a generated resource constant; 0 means
        // the app has no such array.
        val arrayResourceId = context.resources?.getIdentifier(
            "whats_new_items",
            "array",
            context.packageName
        )
        return if (arrayResourceId != null && arrayResourceId != 0) context.resources?.getStringArray(arrayResourceId) else null
    }
}
