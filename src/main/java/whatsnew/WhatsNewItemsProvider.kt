package whatsnew

import android.content.Context
import datasource.WhatsNewLocal

class WhatsNewItemsProvider(private val context: Context) : WhatsNewLocal {
    override fun getItems(): Array<String>? {
        // Looked up by name at runtime rather than through a generated resource constant.
        val arrayResourceId = context.resources?.getIdentifier(
            "whats_new_items",
            "array",
            context.packageName
        )
        return if (arrayResourceId != null) context.resources?.getStringArray(arrayResourceId) else null
    }
}
