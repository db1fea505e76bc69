package app.ui.divider

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.ThemeColors

/** A thin line between rows, in the theme's divider colour. */
@Composable
fun AppDivider(modifier: Modifier = Modifier) {
    Divider(modifier = modifier, color = ThemeColors.current.divider)
}
