package app.ui.text

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import app.ui.theme.ThemeColors

/**
 * A title text of the given size (sp); singleLine cuts it to one line with an ellipsis.
 */
@Composable
fun Title(text: String, fontSize: Int, singleLine: Boolean = false) {
    Text(
        text = text,
        color = ThemeColors.current.textPrimary,
        fontSize = fontSize.sp,
        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
        overflow = TextOverflow.Ellipsis,
    )
}
