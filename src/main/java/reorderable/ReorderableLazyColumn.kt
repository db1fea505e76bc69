/*
 * Lays out the labels in a lazy column whose rows can be dragged vertically to reorder them, with
 * the list scrolling by itself when a dragged row reaches an edge. A single drag detector on the
 * whole column sends each gesture to the shared reorder state: the start picks the touched row,
 * each drag step moves it and may trigger a reorder, and the end or a cancel resets it. Each row
 * reads the same state while composing to decide its vertical shift, its drawing order and its
 * background.
 */
package reorderable

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.theme.AppTheme

@Composable
fun ReorderableLazyColumn(
    items: List<ReorderableLabel>,
    modifier: Modifier = Modifier,
    onMove: (from: Int, to: Int) -> Unit,
    divider: @Composable () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Holds the coroutine running the current edge scroll, so that later drag events can see
    // whether a scroll is still in progress.
    var autoScrollJob by remember { mutableStateOf<Job?>(null) }
    val stateRvl = rememberReorderableLazyColumnState(onMove = onMove)

    LazyColumn(
        modifier = modifier
            .pointerInput(Unit) {
                // Drag offsets are reported in the column's own coordinates, which is what the
                // state's hit test compares against row offsets.
                detectDragGestures(
                    onDragStart = { offset -> stateRvl.onDragStart(offset) },
                    onDragEnd = { stateRvl.onDragReset() },
                    onDragCancel = { stateRvl.onDragReset() },
                    onDrag = { change, offset ->
                        change.consume()
                        stateRvl.onDrag(offset)

                        // let a running auto scroll finish before starting another one
                        if (autoScrollJob?.isActive == true) return@detectDragGestures

                        stateRvl.computeAutoScrollOffset()
                            .takeIf { it != 0f }
                            ?.let { scrollOffset ->
                                autoScrollJob = scope.launch {
                                    // scrollBy suspends, so it runs in its own job to keep the
                                    // drag callback from blocking; for example, a result of 30
                                    // scrolls the list 30 px toward its end.
                                    stateRvl.lazyListState.scrollBy(scrollOffset)
                                }
                            }
                            ?: run { autoScrollJob?.cancel() }
                    }
                )
            }
            .fillMaxWidth(),
        state = stateRvl.lazyListState,
        content = {
            itemsIndexed(items) { index, item ->
                // an entry with id -1 stands for a divider
                if (item.id == -1) {
                    // Divider rows still take an index in items, so the indices handed to onMove
                    // count them too.
                    divider()
                } else {
                    ReorderableItem(
                        item,
                        Modifier.composed {
                            // This is non-null only for the row currently being dragged, so every
                            // other row gets no shift.
                            val draggingOffset = stateRvl.draggingItemOffset
                                .takeIf { index == stateRvl.draggingIndex }
                            // While dragging, snap makes the animated value jump straight to the
                            // finger offset; once the offset turns null, spring eases the row from
                            // that last value back to 0.
                            val translation by animateFloatAsState(
                                targetValue = draggingOffset ?: 0f,
                                animationSpec = if (draggingOffset != null) snap<Float>() else spring<Float>(),
                                label = ""
                            )
                            // The live drag offset is used directly while dragging, and the
                            // animated value only after release; a zIndex of 1 draws the dragged
                            // row above the rows it passes over.
                            Modifier
                                .graphicsLayer { translationY = draggingOffset ?: translation }
                                .zIndex(if (draggingOffset != null) 1f else 0f)
                                .background(
                                    if (draggingOffset != null) {
                                        // The highlight background makes the lifted row stand out
                                        // from its neighbours.
                                        AppTheme.colors.selectedBackground
                                    } else {
                                        AppTheme.colors.background
                                    }
                                )
                        }
                    )
                }
            }
        }
    )
}
