/*
 * Draws a one-line search row: a search icon, then a bare text field filling the rest of the
 * width. The caller owns the text, passing value in and receiving each edit through onValueChange.
 * While value is empty, a hint from the platform's own string resources is shown under the cursor.
 */
package app.ui.textfield

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

/** Single-line search field: a search icon, then the text, or a placeholder while it is empty. */
@Composable
fun SearchTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // Centring vertically keeps the icon level with the single text line whatever the row's
    // height.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // A null contentDescription leaves the icon out of accessibility reading, so only the
        // field is announced.
        Icon(Icons.Filled.Search, contentDescription = null, tint = ThemeColors.current.iconTint)
        // Padding comes before fillMaxWidth, so the Dimens.spaceSmall gap sits between icon and
        // text and the field takes all remaining row width.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .padding(start = Dimens.spaceSmall)
                .fillMaxWidth(),
            textStyle = TextStyle(color = ThemeColors.current.textPrimary, fontSize = Dimens.textSize),
            singleLine = true,
            cursorBrush = SolidColor(ThemeColors.current.accent),
            decorationBox = { innerTextField ->
                if (value.isEmpty()) {
                    // The hint is drawn only when value is empty, and innerTextField is drawn
                    // after it, so the cursor appears over the hint; typing one character removes
                    // it.
                    Text(
                        text = stringResource(android.R.string.search_go),
                        color = ThemeColors.current.textTertiary,
                        fontSize = Dimens.textSize,
                    )
                }
                innerTextField()
            },
        )
    }
}
