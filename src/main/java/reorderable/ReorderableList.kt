/*
 * Helpers for reordering items in a lazy list by dragging.
 */
package reorderable

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

fun LazyListItemInfo.getItemEnd() = offset + size

fun LazyListState.findItemByIndex(index: Int): LazyListItemInfo? {
    val items = layoutInfo.visibleItemsInfo
    // Converts an absolute index to a position among the visible items. For example, index 7 with
    // item 5 shown first gives position 2. Returns null if nothing is visible or the index falls
    // outside the visible items.
    return items.getOrNull(index - (items.firstOrNull()?.index ?: return null))
}

fun <T> MutableList<T>.moveItem(from: Int, to: Int) {
    if (from == to) {
        return
    }
    // For example, [a, b, c] moved from 0 to 2 gives [b, c, a].
    this.add(to, this.removeAt(from))
}
