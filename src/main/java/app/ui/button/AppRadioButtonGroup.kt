/*
 * Shows a title above a vertical list of radio choices, with one option marked as selected. The
 * current choice is kept in local remembered state, starting at initialIndex. Tapping a row
 * updates that state first and then passes the row's index to onOptionSelected.
 */
package app.ui.button

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.spacer.HorizontalSpacer
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

@Composable
fun AppRadioButtonGroup(
    title: String,
    options: List<String>,
    initialIndex: Int,
    modifier: Modifier = Modifier,
    onOptionSelected: (Int) -> Unit,
) {
    // Stores the chosen text rather than its index, so equal strings in options would all show as
    // selected. initialIndex must be within the bounds of options or this throws. Because remember
    // has no keys, later changes to options or initialIndex do not reset the choice.
    var selectedOption by remember { mutableStateOf(options[initialIndex]) }

    Column(
        modifier = modifier
            .background(ThemeColors.current.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier
                .padding(start = Dimens.horizontalPadding, top = Dimens.topPadding, end = Dimens.horizontalPadding),
            color = ThemeColors.current.textPrimary,
            text = title,
            style = Typography.body,
        )

        // selectableGroup marks the rows as one single-choice set for accessibility services.
        Column(modifier = Modifier.selectableGroup()) {
            options.forEachIndexed { index, option ->
                val isSelected = option == selectedOption
                // The whole 40dp row is the click target. With options A, B, C and B selected,
                // tapping the C row sets selectedOption to C and calls onOptionSelected(2).
                // Tapping the row that is already selected reports its index again.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .selectable(
                            selected = isSelected,
                            onClick = {
                                selectedOption = option
                                onOptionSelected(index)
                            }
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    HorizontalSpacer(width = Dimens.leadingSpacing)

                    // With onClick set to null, the radio only shows isSelected, and clicks are
                    // handled by the row's selectable.
                    RadioButton(
                        selected = isSelected,
                        onClick = null,
                    )

                    HorizontalSpacer(width = Dimens.itemSpacing)

                    Text(
                        text = option,
                        color = ThemeColors.current.textPrimary,
                        style = Typography.body,
                    )
                }
            }
        }
    }
}
