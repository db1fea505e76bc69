/*
 * Draws a full-width themed button with an upper-cased label that tells a tap apart from a long
 * press. It does not use the Button's own onClick. Instead it watches the press events from a
 * shared interaction source in a long-lived effect. That effect fires the long-press callback once
 * the platform long-press timeout passes, and fires the tap callback on release only if the long
 * press has not fired.
 */
package app.ui.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import java.util.Locale

@Composable
fun AppButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: () -> Unit = {},
    onClick: () -> Unit
) {
    // The same remembered source is passed to the Button and read by the effect, so this
    // composable sees every press the Button emits.
    val interactionSource = remember { MutableInteractionSource() }
    val viewConfiguration = LocalViewConfiguration.current
    // The effect below outlives recompositions, so it calls the latest callbacks through these.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)

    // Clicks are driven by press interactions so a long press can be told apart from a tap
    LaunchedEffect(interactionSource) {
        // This flag lives across interactions, so a Release can see whether the Press before it
        // already fired the long-press callback.
        var isLongPressTriggered = false
        // collectLatest cancels the block still running for the previous interaction. With a 500
        // ms timeout, releasing at 200 ms cancels the delay, the flag stays false, and onClick
        // runs. Holding for 600 ms fires onLongClick at 500 ms, and the later release skips
        // onClick.
        interactionSource.interactions.collectLatest { interaction ->
            when (interaction) {
                is PressInteraction.Press -> {
                    isLongPressTriggered = false
                    delay(viewConfiguration.longPressTimeoutMillis)
                    isLongPressTriggered = true
                    currentOnLongClick()
                }

                is PressInteraction.Release -> {
                    // A press that ends in a Cancel only stops the pending delay, so neither
                    // callback runs.
                    if (!isLongPressTriggered) {
                        currentOnClick()
                    }
                }
            }
        }
    }

    // The Button gets a no-op onClick because both callbacks are fired from the interaction stream
    // above.
    Button(
        onClick = {},
        enabled = enabled,
        interactionSource = interactionSource,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.cornerRadius),
        contentPadding = PaddingValues(Dimens.buttonPadding),
        colors = ButtonDefaults.buttonColors(
            contentColor = ThemeColors.current.buttonTextColor,
            backgroundColor = ThemeColors.current.buttonBackgroundColor,
            disabledBackgroundColor = ThemeColors.current.buttonDisabledBackgroundColor,
            disabledContentColor = ThemeColors.current.buttonDisabledTextColor
        )
    ) {
        Text(
            text = text.uppercase(Locale.ROOT),
            fontSize = Dimens.buttonTextSize,
            fontWeight = FontWeight.Medium
        )
    }
}
