/*
 * Renders a titled block with two numeric-keyboard text fields side by side, and forwards every
 * edit of either field to that field's callback unchanged. The caller owns both strings and passes
 * them in as firstValue and secondValue on each call. Nothing here stores, parses or checks the
 * text, so validation is left to whoever handles the callbacks.
 */
package app.ui.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ui.spacer.HorizontalSpacer
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

@Composable
fun AppRangeDoubleTextField(
    title: String,
    firstLabel: String,
    firstValue: String,
    onFirstValueChange: (String) -> Unit,
    secondLabel: String,
    secondValue: String,
    onSecondValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    firstEnabled: Boolean = true,
    secondEnabled: Boolean = true
) {
    // The caller's modifier and the background go on this outer Box, while the padding sits on the
    // inner Column, so the background also fills the padded margin.
    Box(
        modifier = modifier.background(ThemeColors.current.background)
    ) {
        Column(
            modifier = Modifier.padding(vertical = Dimens.verticalPadding, horizontal = Dimens.horizontalPadding)
        ) {
            Text(
                text = title,
                color = ThemeColors.current.text,
                style = Typography.titleStyle
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both fields use weight(1f), so they split what is left of the row after the
                // spacer equally: a 300dp row with a 16dp spacer gives each field 142dp. Edits are
                // not filtered, so any string the field produces reaches onFirstValueChange.
                AppTextField(
                    value = firstValue,
                    onValueChange = { onFirstValueChange(it) },
                    modifier = Modifier.weight(1f),
                    label = firstLabel,
                    contentPadding = TextFieldDefaults.contentPaddingWithLabel(start = 0.dp),
                    enabled = firstEnabled,
                    keyboardType = KeyboardType.Number
                )
                HorizontalSpacer(width = Dimens.fieldSpacing)
                AppTextField(
                    value = secondValue,
                    onValueChange = { onSecondValueChange(it) },
                    modifier = Modifier.weight(1f),
                    label = secondLabel,
                    contentPadding = TextFieldDefaults.contentPaddingWithLabel(start = 0.dp),
                    enabled = secondEnabled,
                    keyboardType = KeyboardType.Number
                )
            }
        }
    }
}
