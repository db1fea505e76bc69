/*
 * Draws a single-line search field styled for a primary-colored bar: a BasicTextField inside
 * Material's TextFieldDecorationBox gives the placeholder, search icon and clear button, with zero
 * content padding inside a fixed 44 dp height. The value is hoisted: every edit, including the
 * clear button, goes out through onValueChange and appears only once the caller passes the new
 * value back. One remembered interaction source is shared by the indicator line, the text field
 * and the decoration box, so focus and press state reach all three alike.
 */
package app.ui.appbar

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.ui.theme.AppTheme
import app.ui.theme.Dimens

/**
 * The opt-in covers the experimental indicatorLine and TextFieldDecorationBox APIs used below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppSearchOnPrimaryBar(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // All three indicator colors are transparent, so indicatorLine draws nothing visible in any
    // state; the background matches the onPrimary fill of the Surface and field.
    val colors = TextFieldDefaults.textFieldColors(
        backgroundColor = AppTheme.colors.onPrimary,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
    )
    val textStyle = TextStyle(color = AppTheme.colors.primary, fontSize = Dimens.textSizeMedium)
    val shape = RoundedCornerShape(Dimens.cornerRadius)
    // Remembered so the same source survives recomposition; a new one each time would reset focus
    // and press state.
    val interactionSource = remember { MutableInteractionSource() }

    // clip comes before background so the onPrimary fill follows the rounded corners.
    Surface(
        modifier = modifier
            .clip(shape)
            .background(AppTheme.colors.onPrimary)
            .fillMaxWidth(),
        elevation = Dimens.elevation,
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = with(TextFieldDefaults) {
                Modifier.indicatorLine(
                    enabled = true,
                    isError = false,
                    interactionSource = interactionSource,
                    colors = colors,
                )
            }
                .fillMaxWidth()
                .background(AppTheme.colors.onPrimary)
                .height(44.dp),
            textStyle = textStyle,
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(colors.cursorColor(isError = false).value),
            decorationBox = { innerTextField ->
                TextFieldDefaults.TextFieldDecorationBox(
                    value = value,
                    innerTextField = innerTextField,
                    enabled = true,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    placeholder = {
                        Text(text = stringResource(android.R.string.search_go))
                    },
                    leadingIcon = {
                        Icon(Icons.Filled.Search, null)
                    },
                    trailingIcon = {
                        if (value.isNotEmpty()) {
                            // Clearing sends an empty string through onValueChange; the button
                            // exists only while value is non-empty.
                            IconButton(onClick = { onValueChange("") }) {
                                Icon(Icons.Filled.Clear, null)
                            }
                        }
                    },
                    colors = colors,
                    contentPadding = PaddingValues(0.dp, 0.dp),
                )
            },
        )
    }
}
