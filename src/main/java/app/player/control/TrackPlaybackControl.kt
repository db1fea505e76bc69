/*
 * Draws a playback control bar from a TrackPlayerUiState: a button on each side, a central rounded
 * pill with the start/stop button and the current speed, and a speed menu. The side buttons change
 * role with playback. While a track plays they lower or raise the speed, and otherwise they step
 * to the previous or next event. Every action goes out through a callback, so the composable never
 * changes uiState itself. The only state it keeps is whether the speed menu is open, which a tap
 * on the pill sets and the menu's collapse callback clears.
 */
package app.player.control

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text
import androidx.compose.ui.text.style.TextAlign
import br.rastreasul.rastreasul.R
import app.trackplayer.TrackPlayerUiState
import app.trackplayer.PlaybackSpeed
import app.ui.button.AppIconButton
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TrackPlaybackControl(
    uiState: State<TrackPlayerUiState>,
    modifier: Modifier = Modifier,
    onStartTrackPlayback: () -> Unit,
    onStopTrackPlayback: () -> Unit,
    onMoveToNextTrackEvent: () -> Unit,
    onMoveToPreviousTrackEvent: () -> Unit,
    onIncreaseTrackPlaybackSpeed: () -> Unit,
    onDecreaseTrackPlaybackSpeed: () -> Unit,
    onChangeTrackPlaybackSpeed: (PlaybackSpeed) -> Unit
) {
    // Held with remember, so the menu's open flag survives recomposition but starts again as false
    // when the control re-enters composition.
    val (speedMenuVisible, setSpeedMenuVisible) = remember { mutableStateOf(false) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left slot: the speed-decrease button while playing, otherwise the step-back button.
            if (uiState.value.isTrackPlaybackStarted) {
                AppIconButton(
                    iconRes = R.drawable.ic_playback_decrease_speed,
                    onClick = onDecreaseTrackPlaybackSpeed
                )
            } else {
                // The event count sums over every timeline element, so elements holding 0 and 3
                // events give 3. An empty timeline gives 0 and keeps the button disabled even away
                // from the start.
                AppIconButton(
                    iconRes = R.drawable.ic_playback_move_to_previous,
                    // Enabled only when not at the timeline start and there is at least one event
                    enabled = !uiState.value.isAtTrackStart &&
                        uiState.value.timelineElements.sumOf { it.events.size } > 0,
                    onClick = onMoveToPreviousTrackEvent
                )
            }

            // The 22dp corner radius is half of the 44dp height, so the pill's ends are fully
            // round. A tap opens the speed menu, while a long press is accepted but does nothing.
            Box(
                modifier = Modifier
                    .size(
                        width = 96.dp,
                        height = 44.dp
                    )
                    .clip(RoundedCornerShape(22.dp))
                    .background(ThemeColors.current.controlBackground)
                    .combinedClickable(onLongClick = {}, onClick = { setSpeedMenuVisible(true) }),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Central button: stop while playing, start otherwise.
                    if (uiState.value.isTrackPlaybackStarted) {
                        AppIconButton(
                            iconRes = R.drawable.ic_playback_stop,
                            size = 44.dp,
                            backgroundColor = ThemeColors.current.playback.stop,
                            iconColor = ThemeColors.current.playback.icon,
                            onClick = onStopTrackPlayback
                        )
                    } else {
                        AppIconButton(
                            iconRes = if (uiState.value.isAtTrackEnd) {
                                R.drawable.ic_playback_restart
                            } else {
                                R.drawable.ic_playback_start
                            },
                            size = 44.dp,
                            backgroundColor = ThemeColors.current.playback.start,
                            iconColor = ThemeColors.current.playback.icon,
                            onClick = onStartTrackPlayback
                        )
                    }

                    // The label is the speed constant's name in lower case, so a constant named
                    // NORMAL would read "normal".
                    val speedText = uiState.value.trackPlaybackSpeed.name.lowercase()
                    // The weight lets the text take the pill width left over after the 44dp button
                    // and centre itself there.
                    Text(
                        text = speedText,
                        modifier = Modifier.weight(1f),
                        color = ThemeColors.current.textPrimary,
                        fontSize = Dimens.textSize,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Right slot mirrors the left: the speed-increase button while playing, otherwise the
            // step-forward button, gated the same way at the track end.
            if (uiState.value.isTrackPlaybackStarted) {
                AppIconButton(
                    iconRes = R.drawable.ic_playback_increase_speed,
                    onClick = onIncreaseTrackPlaybackSpeed
                )
            } else {
                AppIconButton(
                    iconRes = R.drawable.ic_playback_move_to_next,
                    // Enabled only when not at the timeline end and there is at least one event
                    enabled = !uiState.value.isAtTrackEnd &&
                        uiState.value.timelineElements.sumOf { it.events.size } > 0,
                    onClick = onMoveToNextTrackEvent
                )
            }
        }

        // The menu sits in the outer Box, not in the Row, shifted 29dp sideways. Its open state
        // follows the local flag, and a chosen speed is passed on unchanged.
        TrackPlaybackSpeedMenu(
            expanded = speedMenuVisible,
            offset = DpOffset(29.dp, 0.dp),
            trackPlaybackSpeed = uiState.value.trackPlaybackSpeed,
            onCollapse = { setSpeedMenuVisible(false) },
            onChangeTrackPlaybackSpeed = onChangeTrackPlaybackSpeed,
        )
    }
}
