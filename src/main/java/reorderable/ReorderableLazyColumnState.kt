/*
 * Tracks one vertical drag over a lazy list and turns it into reorder callbacks and edge scroll
 * amounts. The drag start records which visible item was touched. Each drag step adds to a running
 * offset and compares the moved item's bounds with its neighbours, calling onMove whenever it
 * passes one. Composables read the same observable fields to shift the dragged row, and
 * onDragReset clears them all when the gesture ends.
 */
package reorderable

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Job

@Composable
fun rememberReorderableLazyColumnState(
    lazyListState: LazyListState = rememberLazyListState(),
    onMove: (from: Int, to: Int) -> Unit
): ReorderableLazyColumnState {
    // Remembered without keys, so the same state object, holding the arguments from its first
    // composition, survives recomposition.
    val state = remember { ReorderableLazyColumnState(lazyListState, onMove) }
    return state
}

class ReorderableLazyColumnState(
    val lazyListState: LazyListState,
    private val onMove: (from: Int, to: Int) -> Unit
) {

    /**
     * Total vertical drag since the start, in pixels; it stays positive or negative depending on
     * the net direction.
     */
    var dragOffset by mutableStateOf(0f)

    // index of the item being swiped
    var draggingIndex: Int? by mutableStateOf(null)

    /**
     * This is the layout snapshot taken at drag start, so its offset stays the item's starting
     * position even after the index changes.
     */
    var draggingItem by mutableStateOf<LazyListItemInfo?>(null)

    var autoScrollJob: Job? by mutableStateOf(null)
        private set

    fun onDragStart(offset: Offset) {
        // Touch y is tested against each visible item's range, ends included; an item at 120 with
        // size 60 accepts 120 through 180. A touch outside every item leaves the state unset, and
        // later drag steps then return early.
        lazyListState.layoutInfo.visibleItemsInfo
            .find { offset.y.toInt() in it.offset..(it.offset + it.size) }
            ?.let {
                draggingIndex = it.index
                draggingItem = it
            }
    }

    fun findDraggingItemInfo() =
        draggingIndex?.let { lazyListState.findItemByIndex(it) }

    val draggedItemBounds: Pair<Int, Int>?
        get() = draggingItem?.run { offset to getItemEnd() }

    /**
     * Starting offset plus drag minus the current slot's offset; starting at 120 and dragged 70
     * while the current slot is at 180 gives 10.
     */
    val draggingItemOffset: Float?
        get() = draggingIndex?.let { index ->
            lazyListState.findItemByIndex(index)?.
            let { item -> ((draggingItem?.offset ?: 0)+ dragOffset - item.offset) }
        }

    fun computeAutoScrollOffset(): Float {
        val draggingItem2 = draggingItem ?: return 0f
        val startScroll = draggingItem2.offset + dragOffset
        val endScroll = draggingItem2.getItemEnd() + dragOffset

        return when {
            // Dragging down, this is the overshoot past the viewport end: an end of 500 plus a
            // drag of 80 against an end of 550 gives 30. Dragging up, the same calculation against
            // the start gives a negative value.
            dragOffset > 0 -> (endScroll - lazyListState.layoutInfo.viewportEndOffset)
                .takeIf { diff -> diff > 0 }
            dragOffset < 0 -> (startScroll - lazyListState.layoutInfo.viewportStartOffset)
                .takeIf { diff -> diff < 0 }
            else -> null
        } ?: 0f
    }

    fun onDrag(offset: Offset) {
        dragOffset += offset.y

        val (startScroll, endScroll) = draggedItemBounds
            ?.let { (startBounds, endBounds) ->
                startBounds + dragOffset to endBounds + dragOffset
            } ?: return

        (findDraggingItemInfo() ?: return)
            .let { draggingItemInfo ->
                lazyListState.layoutInfo.visibleItemsInfo
                    .filter { item -> item.getItemEnd() >= startScroll && item.offset <= endScroll && draggingItemInfo.index != item.index }
                    .firstOrNull { item -> if (startScroll - draggingItemInfo.offset > 0) {
                            endScroll > item.getItemEnd() } else {
                            startScroll < item.offset } }
                    ?.let { item ->
                        draggingIndex?.let { from ->
                            onMove(from, item.index)
                        }
                        // Moving the index to the passed item makes the next drag step compare
                        // against the new slot.
                        draggingIndex = item.index
                    }
            }
    }

    fun onDragReset() {
        // Clearing the index makes draggingItemOffset null, which starts the row's spring back to
        // its place.
        dragOffset = 0f
        draggingIndex = null
        draggingItem = null
        autoScrollJob?.cancel()
    }
}
