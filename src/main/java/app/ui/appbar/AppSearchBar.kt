/*
 * Lays out a search bar as a surface-colored row with a search field, an optional tri-state
 * checkbox and a ProgressIndicator placed beneath. The caller owns both the search text and the
 * nullable checked value, and gets changes through the two callbacks, so nothing is stored here.
 */
package app.ui.appbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import app.ui.checkbox.AppTriStateCheckbox
import progress.ProgressIndicator
import app.ui.textfield.SearchTextField
import app.ui.theme.AppTheme
import app.ui.theme.Dimens
import app.ui.verticaldivider.VerticalDivider

@Composable
fun AppSearchBar(
    searchText: String,
    checked: Boolean?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onSearchTextChange: (String) -> Unit,
    onCheckedChange: () -> Unit,
) {
    Column(modifier = modifier) {
        Box(
            modifier = Modifier.background(AppTheme.colors.surface)
        ) {
            // End padding grows to spaceLarge only while the divider and checkbox are shown; when
            // disabled the field ends spaceSmall from the edge.
            Row(
                modifier = Modifier.padding(
                    start = Dimens.spaceSmall,
                    top = Dimens.spaceExtraSmall,
                    end = if (enabled) Dimens.spaceLarge else Dimens.spaceSmall,
                    bottom = Dimens.spaceExtraSmall,
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the field all width left after the divider and checkbox.
                SearchTextField(
                    Modifier.weight(1f),
                    searchText,
                    onSearchTextChange
                )
                if (enabled) {
                    VerticalDivider(height = Dimens.spaceLarge)
                    // onCheckedChange receives no value, so the caller decides the next state from
                    // its own checked flag.
                    AppTriStateCheckbox(
                        state = when (checked) {
                            true -> ToggleableState.On
                            false -> ToggleableState.Off
                            null -> ToggleableState.Indeterminate
                        },
                        onToggle = onCheckedChange
                    )
                }
            }
        }
        ProgressIndicator()
    }
}
