/*
 * Centres one line of hint text in a box that fills the space it is given, with horizontal padding
 * on both sides.
 */
package app.interval

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

@Composable fun EmptyListHintBox(
    hint: String,
    modifier: Modifier = Modifier.padding(bottom = Dimens.listBottomPadding),
) {
    // The default bottom padding applies only when the caller passes no modifier, because a
    // caller's modifier replaces it; fillMaxSize and horizontal padding are added either way.
    val modifier = modifier.fillMaxSize().padding(horizontal = Dimens.horizontalPadding)

    Box(modifier, contentAlignment = Alignment.Center) {
        // Long hints are cut to one line ending in an ellipsis rather than wrapping.
        Text(
            text = hint,
            color = ThemeColors.current.textPrimary,
            fontSize = Dimens.titleTextSize,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
