package progress

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

/**
 * The full-width line that the screens draw between rows, under bars and around sections (the
 * screens call it ProgressIndicator; their spinners are CircularProgressIndicator).
 */
@Composable
fun ProgressIndicator(modifier: Modifier = Modifier, thickness: Dp = Dimens.dividerThickness) {
    Divider(modifier = modifier, color = ThemeColors.current.divider, thickness = thickness)
}
