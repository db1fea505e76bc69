/*
 * Renders a titled pair of side-by-side numeric fields that forward an edit only when it is empty
 * or parses as an Int. Each callback therefore receives either a cleared field or a whole number.
 * The caller owns both strings and passes them back as firstValue and secondValue, so a rejected
 * edit calls nothing and leaves the shown value as it was. The two fields share the row equally
 * with a spacer between them, and each can be disabled on its own.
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
fun AppRangeTextField(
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
    // The background goes on the outer Box together with the caller's modifier, so it also covers
    // the Column's padding.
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
                // weight(1f) on both fields gives each half of the width left after the spacer;
                // for example, 300dp minus a 16dp spacer leaves 142dp each.
                AppTextField(
                    value = firstValue,
                    // Only empty input or a whole number is passed on
                    onValueChange = {
                        if (it.isEmpty() || it.toIntOrNull() != null) {
                            onFirstValueChange(it)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    label = firstLabel,
                    contentPadding = TextFieldDefaults.contentPaddingWithLabel(start = 0.dp),
                    enabled = firstEnabled,
                    keyboardType = KeyboardType.Number
                )
                HorizontalSpacer(width = Dimens.fieldSpacing)
                AppTextField(
                    value = secondValue,
                    onValueChange = {
                        if (it.isEmpty() || it.toIntOrNull() != null) {
                            onSecondValueChange(it)
                        }
                    },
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
