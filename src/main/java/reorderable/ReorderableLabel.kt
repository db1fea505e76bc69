package reorderable

import android.content.Context

/**
 * ReorderableItem shows getContentDescription as the row's visible text.
 */
interface ReorderableLabel {
    fun getOrder(): Int
    fun getContentDescription(context: Context?): String
}
