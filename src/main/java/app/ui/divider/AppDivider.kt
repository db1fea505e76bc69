package app.ui.divider

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

/** Full-width line between list rows and sections. */
@Composable
fun AppDivider(modifier: Modifier = Modifier, thickness: Dp = Dimens.dividerThickness) {
    Divider(modifier = modifier, color = ThemeColors.current.divider, thickness = thickness)
}
