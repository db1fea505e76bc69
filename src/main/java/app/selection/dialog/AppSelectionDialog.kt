/*
 * Renders a single-choice picker as a centered panel over a full-screen backdrop, with a title, a
 * scrolling list of radio rows, a progress indicator and two buttons. The chosen option is kept in
 * local state as its string. Each radio click updates that state and calls onOptionSelected. When
 * the positive button is pressed, the string is turned back into an index with indexOf. Tapping
 * the backdrop or the negative button calls onDismissRequest, while the positive button reports
 * the index first and then dismisses.
 */
package app.selection.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import progress.ProgressIndicator

/**
 * selectedIndex must be a valid position in options, because it is read once to seed the
 * selection, so options can't be empty.
 */
@Composable
fun appSelectionDialog(
    title: String,
    options: List<String>,
    selectedIndex: Int,
    positiveButtonText: String,
    negativeButtonText: String,
    onOptionSelected: (Int) -> Unit,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (Int) -> Unit
) {
    // The state is remembered without keys, so later changes to selectedIndex or options don't
    // reset it. Matching is by string: with options A, B, A, clicking the third row marks rows 0
    // and 2 as selected, and the positive button reports index 0.
    val (selectedOption, setSelectedOption) = remember { mutableStateOf(options.get(selectedIndex)) }

    // The clickable backdrop turns any tap that lands outside the panel into a dismiss request.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.current.surface)
            .clickable { onDismissRequest() },
        contentAlignment = Alignment.Center,
    ) {
        Column (
            modifier = Modifier
                .width(Dimens.dialogWidth)
                .background(ThemeColors.current.background)
                .pointerInput(Unit) {
                    detectTapGestures {
                        // Consume the gesture event to prevent it from propagating to the background
                    }
                }
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(start = Dimens.contentSpacing,top = Dimens.contentSpacing),
                color = ThemeColors.current.onSurface,
                fontSize = Dimens.titleTextSize,
                fontWeight = FontWeight.Medium,
            )

            HorizontalDivider(
                thickness = Dimens.dividerThickness
            )

            // The list is at least 100 dp tall and grows to at most 400 dp, and longer lists
            // scroll inside that cap. selectableGroup groups the rows as one radio set for
            // accessibility services.
            Column(
                modifier = Modifier
                    .heightIn(min = 100.dp, max = 400.dp)
                    .selectableGroup()
                    .verticalScroll(rememberScrollState()),
            ) {
                options.forEachIndexed { index, option ->
                    Row(
                        modifier = Modifier.padding(start = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Both the local state and the caller's callback are updated, so the
                        // caller sees each pick as it happens, not only on confirmation.
                        RadioButton(
                            selected = (option == selectedOption),
                            onClick = {
                                setSelectedOption(option)
                                onOptionSelected(index)
                            },
                        )
                        Text(
                            text = option,
                            color = ThemeColors.current.onSurface,
                            style = Typography.bodyLarge
                        )
                    }
                }
            }
            HorizontalDivider(
                thickness = Dimens.dividerThickness
            )

            ProgressIndicator()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.rowSpacing),
                horizontalArrangement = Arrangement.Center,
            ) {

                // The negative button only requests dismissal and reports no index.
                TextButton(
                    onClick = onDismissRequest
                ) {
                    // Button labels are shown uppercased whatever casing the caller passes.
                    Text(negativeButtonText.uppercase())
                }
                VerticalDivider(
                    thickness = Dimens.dividerThickness
                )
                // onPositiveButtonClick runs before onDismissRequest, so the caller gets the index
                // before the dismiss request is made.
                TextButton(
                    onClick = {
                        onPositiveButtonClick(options.indexOf(selectedOption))
                        onDismissRequest()
                    }
                ) {
                    Text(positiveButtonText.uppercase())
                }
            }
        }
    }
}
