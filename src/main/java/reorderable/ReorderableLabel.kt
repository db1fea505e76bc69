package reorderable

import android.content.Context

/**
 * ReorderableItem shows getContentDescription as the row's visible text.
 */
interface ReorderableLabel {
    /** -1 marks the divider entry. */
    val id: Int
    fun getOrder(): Int
    fun getContentDescription(context: Context?): String
}
