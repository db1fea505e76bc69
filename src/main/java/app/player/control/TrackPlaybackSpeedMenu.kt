/*
 * Shows a dropdown menu with one item per PlaybackSpeed value, in reverse declaration order, and
 * marks the current speed with a check icon. The caller owns the expanded state: tapping an item
 * reports the new speed first and then asks the caller to collapse the menu.
 */
package app.player.control

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import app.trackplayer.PlaybackSpeed
import br.rastreasul.rastreasul.R
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

/**
 * Horizontal padding applied to every menu item, visible to the whole module.
 */
internal val contentPadding = PaddingValues(horizontal = Dimens.horizontalPadding)

/**
 * Both dismissing the menu and picking an item call onCollapse, so the caller must set expanded to
 * false there. For example, an enum declared as A, B, C is listed C, B, A.
 */
@Composable
fun TrackPlaybackSpeedMenu(
	expanded: Boolean,
	offset: DpOffset,
	trackPlaybackSpeed: PlaybackSpeed,
	modifier: Modifier = Modifier,
	onCollapse: () -> Unit,
	onChangeTrackPlaybackSpeed: (PlaybackSpeed) -> Unit
) = DropdownMenu(
	expanded = expanded,
	onDismissRequest = { onCollapse() },
	offset = offset,
	modifier = modifier.background(color = ThemeColors.current.background),
	content = {
		PlaybackSpeed.values().toList().reversed().forEach { speed ->
			DropdownMenuItem(
				onClick = {
					onChangeTrackPlaybackSpeed(speed)
					onCollapse()
				},
				contentPadding = contentPadding
			) {
				// SpaceBetween pushes the check mark to the right edge, away from the label.
				Row(
					modifier = Modifier.fillMaxWidth(),
					horizontalArrangement = Arrangement.SpaceBetween,
					verticalAlignment = Alignment.CenterVertically
				) {
					// The label is the enum constant's name in lowercase, so renaming a constant
					// changes the text users see.
					Text(
						text = speed.name.lowercase(),
						color = ThemeColors.current.textPrimary,
						fontSize = Dimens.textSize
					)

					// Check mark next to the currently selected speed
					if (speed == trackPlaybackSpeed) {
						// A null contentDescription marks the icon as decorative for accessibility
						// services.
						Icon(
							painter = painterResource(id = R.drawable.ic_done),
							contentDescription = null,
							tint = ThemeColors.current.accent
						)
					}
				}
			}
		}
	}
)
