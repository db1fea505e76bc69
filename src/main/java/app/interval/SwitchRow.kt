/*
 * Draws a full-width, clickable column with the title above the current choice, in theme colors
 * and typography.
 */
package app.interval

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

/** A row that opens a choice: its [title] and the current choice ([description]). */
@Composable
fun SwitchRow(title: String, description: String, onSelect: () -> Unit) {
    // background and clickable come before padding, so both the color and the tap area cover the
    // padded edges of the row too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.current.itemBackground)
            .clickable { onSelect() }
            .padding(horizontal = Dimens.paddingHorizontal, vertical = Dimens.paddingVertical)
    ) {
        // Primary color and title style set the row's name apart from its value below.
        Text(text = title, color = ThemeColors.current.textPrimary, style = Typography.title)
        // Shown as given; an empty description still takes a line.
        Text(text = description, color = ThemeColors.current.textSecondary, style = Typography.subtitle)
    }
}
