/*
 * Draws a horizontally scrolling timeline of track elements and keeps its scroll position in step
 * with a player UI state. Scroll changes go out as Seek and ScrollOffset events. State flags come
 * in through LaunchedEffect blocks that scroll the LazyRow and then send an acknowledging event
 * (TrackEventMoved, ZoomFinished, ApplyTimeToMove, TrackPlaybackRestarted, Loaded) so the state
 * holder can clear that flag. Playback is shown by scrolling the timeline width over the playback
 * duration. A lifecycle pause, a click on an event, or a press on the status row during playback
 * sends StopPlayback.
 */
package timeline

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.jalberix.bravaro.domain.entities.UnitEvent
import app.trackplayer.PlayerUiEvent
import app.ui.divider.AppDivider
import app.ui.theme.AppTheme
import kotlin.math.ceil
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.trackplayer.TrackPlayerUiState

@Composable
fun trackPlayerTimeline(
    modifier: Modifier = Modifier,
    uiState: State<TrackPlayerUiState>,
    handleUiEvent: (PlayerUiEvent) -> Unit,
    showUnitEvents: (List<UnitEvent>) -> Unit
) {
    // Half of this width pads each end of the row, so the start of element 0 and the end of the
    // last element can both reach the centre line, where EventMarker sits.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the owner, so a new owner gets its own observer. The observer is removed on
    // dispose, so a timeline that has left the composition stops sending StopPlayback.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                handleUiEvent(PlayerUiEvent.StopPlayback)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Keyed on both the item index and the pixel offset, so every scroll change reports a
    // position. This includes finger scrolls, the playback animation and each scrollToItem call
    // below.
    LaunchedEffect(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset) {
        // Seek reports the offset in dp rounded up. For example, 5 px at density 2 is 2.5 dp,
        // sent as 3.
        val scrollOffsetDp = density.run { listState.firstVisibleItemScrollOffset.toDp() }
        handleUiEvent(
            PlayerUiEvent.Seek(
                listState.firstVisibleItemIndex,
                ceil(scrollOffsetDp.value).toInt(),
            )
        )
    }

    // This fires when a scroll starts and when it stops. Unlike Seek, the offset here stays in
    // raw pixels.
    LaunchedEffect(listState.isScrollInProgress) {
        handleUiEvent(
            PlayerUiEvent.ScrollOffset(
                listState.isScrollInProgress,
                listState.firstVisibleItemIndex,
                listState.firstVisibleItemScrollOffset
            )
        )
    }

    // A change to either key cancels the previous run, and with it any animateScrollBy still in
    // flight. If the flag is now false, the scroll simply stops. For example, timelineWidthInDp
    // 500 at density 2 gives 1000 px, scrolled at a constant speed because of LinearEasing over
    // trackPlaybackDurationInMs.
    LaunchedEffect(uiState.value.isTrackPlaybackStarted, uiState.value.trackPlaybackDurationInMs) {
        if (uiState.value.isTrackPlaybackStarted) {
            val pxOffset = density.run { uiState.value.timelineWidthInDp.dp.toPx() }
            listState.animateScrollBy(
                pxOffset,
                tween(
                    durationMillis = uiState.value.trackPlaybackDurationInMs,
                    easing = LinearEasing
                )
            )
        }
    }

    LaunchedEffect(uiState.value.selectedEventGroup) {
        val index = uiState.value.selectedEventGroup?.elementIndex
        val event = uiState.value.selectedEventGroup?.group
        if (index != null && event != null) {
            // The event's start, in dp within its element, becomes the item scroll offset in px.
            // For example, start 40 at density 3 scrolls 120 px past the element's start.
            val offsetInPx = density.run { event.start.dp.toPx() }.toInt()
            // This launches in the remembered scope, not the effect's, so the scroll and its
            // acknowledgement finish even if selectedEventGroup changes and cancels this effect.
            // TrackEventMoved is sent only after scrollToItem returns.
            coroutineScope.launch {
                val moveToTrackEventDeferred = async {
                    listState.scrollToItem(index, offsetInPx)
                }
                moveToTrackEventDeferred.await()
                handleUiEvent(PlayerUiEvent.TrackEventMoved)
            }
        }
    }

    // Reruns on any of these five keys but acts only while isZooming is set. The scroll runs in
    // the remembered scope, so ZoomFinished is still sent after a key change cancels this effect.
    LaunchedEffect(
        uiState.value.isZooming,
        uiState.value.zoom,
        uiState.value.timelineElements,
        uiState.value.timelineElementIndex,
        uiState.value.timeOffsetInMs
    ) {
        if (uiState.value.isZooming) {
            coroutineScope.launch {
                // Time offset in ms converted to dp at the current zoom scale
                val offsetInDp = (uiState.value.timeOffsetInMs * uiState.value.zoom.dpPerMinute / 60000).toInt()
                val offsetInPx = density.run { offsetInDp.dp.toPx() }.toInt()
                val scrollAnimationDeferred = async {
                    listState.scrollToItem(uiState.value.timelineElementIndex, offsetInPx)
                }
                scrollAnimationDeferred.await()
                handleUiEvent(PlayerUiEvent.ZoomFinished)
            }
        }
    }

    // A null timeToMove does nothing. Otherwise its index and dp offset are applied, and
    // ApplyTimeToMove is sent only after the scroll completes.
    LaunchedEffect(uiState.value.timeToMove) {
        uiState.value.timeToMove?.let {
            coroutineScope.launch {
                val moveToTimeDeferred = async {
                    listState.scrollToItem(it.index, density.run { it.offset.dp.toPx() }.toInt())
                }
                moveToTimeDeferred.await()
                handleUiEvent(PlayerUiEvent.ApplyTimeToMove)
            }
        }
    }

    // Item 0 at offset 0 puts the timeline's start back on the centre line. TrackPlaybackRestarted
    // follows the scroll so the state holder can clear the flag.
    LaunchedEffect(uiState.value.trackPlaybackRestart) {
        if (uiState.value.trackPlaybackRestart) {
            coroutineScope.launch {
                val trackPlaybackRestartDeferred = async { listState.scrollToItem(0, 0) }
                trackPlaybackRestartDeferred.await()
                handleUiEvent(PlayerUiEvent.TrackPlaybackRestarted)
            }
        }
    }

    // No scroll is needed here, so the callback and Loaded run directly in the effect, in that
    // order.
    LaunchedEffect(uiState.value.unitEventsToShow) {
        uiState.value.unitEventsToShow?.let {
            showUnitEvents(it)
            handleUiEvent(PlayerUiEvent.Loaded)
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(91.dp)
            .background(AppTheme.colors.background)
            // A pinch, taken before the list scrolls: spreading widens the scale a step, pinching narrows it.
            .pointerInput(Unit) {
                // Pointer events are read in the Initial pass, ahead of the LazyRow. While two or
                // more pointers are down, each event's zoom factor is multiplied in and its
                // changes are consumed, so the row does not scroll during a pinch. The loop ends
                // once no pointer is pressed.
                awaitEachGesture {
                    var zoom = 1f
                    do {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        if (event.changes.size > 1) zoom *= event.calculateZoom().also { event.changes.forEach { it.consume() } }
                    } while (event.changes.any { it.pressed })
                    // Only the product over the whole gesture counts. For example, factors 1.1 and
                    // 1.2 give 1.32, which is above 1.25, so ZoomOut is sent. A product between
                    // 0.8 and 1.25, or a one-finger drag that leaves zoom at 1, sends nothing.
                    if (zoom > 1.25f) handleUiEvent(PlayerUiEvent.ZoomOut) else if (zoom < 0.8f) handleUiEvent(PlayerUiEvent.ZoomIn)
                }
            }
    ) {
        // Aligned to the bottom of the 91 dp box, under the scroll indicators drawn later in the
        // same box.
        LazyRow(
            modifier = Modifier.align(Alignment.BottomStart),
            state = listState,
            contentPadding = PaddingValues(start = screenWidthDp / 2, end = screenWidthDp / 2),
            userScrollEnabled = !uiState.value.isTrackPlaybackStarted
        ) {
            // Each element's width comes from its widthInDp. The captured index is what the click
            // and press handlers below scroll to.
            itemsIndexed(uiState.value.timelineElements) { index, item ->
                Column(
                    modifier = Modifier.width(item.widthInDp.dp),
                    verticalArrangement = Arrangement.SpaceEvenly
                ) {
                    // StopPlayback is sent before SelectEventGroup so playback is stopped before the jump to
                    // the clicked event.
                    TrackEventFragment(item.events) { eventIndex, _ ->
                        handleUiEvent(PlayerUiEvent.StopPlayback)
                        handleUiEvent(PlayerUiEvent.SelectEventGroup(index, eventIndex))
                    }
                    AppDivider()
                    TimeScaleFragment(item.markers)
                    MovingStatusFragment(
                        item.positions,
                        Modifier.pointerInput(Unit) {
                            // Both handlers use offset.x, in px, as the scroll offset within this
                            // element. During playback a press stops playback first and then
                            // jumps. When not playing, only a completed tap jumps. Neither scroll
                            // is awaited, and neither sends an acknowledging event.
                            detectTapGestures(
                                onPress = { offset ->
                                    if (uiState.value.isTrackPlaybackStarted) {
                                        handleUiEvent(PlayerUiEvent.StopPlayback)
                                        coroutineScope.launch {
                                            listState.scrollToItem(index, offset.x.toInt())
                                        }
                                    }
                                },
                                onTap = { offset ->
                                    if (!uiState.value.isTrackPlaybackStarted) {
                                        coroutineScope.launch {
                                            listState.scrollToItem(index, offset.x.toInt())
                                        }
                                    }
                                }
                            )
                        }
                    )
                }
            }
        }
        // Drawn at the bottom centre, on the line that the half-screen content padding aligns with
        // positions in the row.
        EventMarker(
            offset = uiState.value.isAtTrackEnd,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 6.dp),
        )
        scrollIndicators(uiState.value.isLeftScrollIndicatorVisible, uiState.value.isRightScrollIndicatorVisible)
    }
}

/**
 * Draws a box at each side of a row as tall as the timeline, each fading in and out with its own
 * flag. The weighted Spacer keeps the right box at the right edge.
 */
@Composable
private fun scrollIndicators(showLeft: Boolean, showRight: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(91.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        AnimatedVisibility(
            visible = showLeft,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(Modifier.fillMaxSize().background(Color.Transparent))
        }

        Spacer(Modifier.weight(1f))

        AnimatedVisibility(
            visible = showRight,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(Modifier.fillMaxSize().background(Color.Transparent))
        }
    }
}
