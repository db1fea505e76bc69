/*
 * Renders a screen where the user picks which units or groups stay visible, driven by a
 * VisibilityUiState snapshot and a single event callback. ContentVisibilityScreen reads state only
 * through uiState getters and turns search typing, select-all and per-row toggles into
 * VisibilityEvent values sent to handleUiEvent, so it holds no selection state of its own.
 * UnitItem draws one list row and receives the same uiState and callback, which it uses to decide
 * whether that row is selected. Selection is disabled whenever the mode is MonitoringMode.WEB,
 * while navigation and mode picking are left to the caller's lambdas.
 */
package app.visibility

import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TriStateCheckbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.interval.EmptyListHintBox
import app.interval.SwitchRow
import app.presentation.indicator.AppCircularProgressIndicator
import app.ui.appbar.AppBar
import app.ui.appbar.AppSearchOnPrimaryBar
import app.ui.checkbox.ToggleCheckbox
import spacing.HorizontalDivider
import app.ui.icon.IconImage
import progress.ProgressIndicator
import app.ui.theme.AppColors
import app.ui.theme.Typography as AppTypography
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.model.UnitModel
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.MonitoringMode

/**
 * The UI changes only when the caller recomposes this with a new uiState after handling an event,
 * and onHideKeyBoard runs on every touch-down on a row.
 */
@Composable
fun ContentVisibilityScreen(
    uiState: VisibilityUiState,
    handleUiEvent: (VisibilityEvent) -> Unit,
    navigateBack: () -> Unit,
    onSelectModeClick: () -> Unit,
    onHideKeyBoard: () -> Unit
) {
    // Keyed on Unit, so Init is sent once when the screen enters composition and not again on the
    // recompositions that state updates cause.
    LaunchedEffect(Unit) {
        handleUiEvent(VisibilityEvent.Init)
    }

    // The effect restarts whenever isVisibilityChanged changes value, and the explicit == true
    // check means a false or null state does nothing, so navigateBack fires once per change to
    // true.
    LaunchedEffect(uiState.isVisibilityChanged()) {
        if (uiState.isVisibilityChanged() == true) {
            navigateBack()
        }
    }

    // The check action appears only when the selection has changed or groups mode is active, and
    // it simply calls navigateBack, while the close icon sends SelectGroups instead of leaving.
    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(
                    when (uiState.isTrackerMode()) {
                        // Only true picks the units title; false and null both fall through to the
                        // groups title.
                        true -> {
                            R.string.select_units
                        }
                        else -> {
                            R.string.select_groups
                        }
                    }
                ),
                navigationIcon = Icons.Filled.Close,
                elevation = 0.dp,
                actions = { if (uiState.isSelectionChanged() || uiState.isGroupsMode()) IconButton(onClick = { navigateBack() }) { Icon(Icons.Filled.Check, contentDescription = stringResource(R.string.work_list_apply)) } },
                onBackClick = { handleUiEvent(VisibilityEvent.SelectGroups) }
            )
        },
        backgroundColor = ThemeColors.current.fillPrimary

    ) { paddings ->
        Column(
            modifier = Modifier
                .padding(paddings)
                .background(ThemeColors.current.fillPrimary)
        ) {
            Surface(
                color = ThemeColors.current.fillFour,
                elevation = 18.dp,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = Dimens.headerBottomPadding, start = Dimens.spacing, end = Dimens.spacing)
                ) {
                    // Each keystroke sends TextChanged, and the field shows whatever getSearchText
                    // returns, so text the state holder does not store will not appear.
                    AppSearchOnPrimaryBar(
                        modifier = Modifier.weight(1f),
                        value = uiState.getSearchText(),
                        onValueChange = {
                            handleUiEvent(VisibilityEvent.TextChanged(it))
                        }
                    )
                    HorizontalDivider(width = Dimens.horizontalSpacing)
                    // The box mirrors the nullable isAllSelected and is disabled in WEB mode, the
                    // same condition that disables the rows.
                    TriStateCheckbox(
                        modifier = Modifier
                            .height(24.dp)
                            .width(24.dp)
                            .padding(top = 16.dp),
                        enabled = uiState.getMode() != MonitoringMode.WEB,
                        colors = AppCheckboxColors(
                            checkedBorderColor = Color.White,
                            checkedBoxColor = Color.White,
                            checkedCheckmarkColor = AppColors.checkmarkColor,
                            uncheckedCheckmarkColor = Color.White,
                            uncheckedBoxColor = Color.White,
                            disabledCheckedBoxColor = AppColors.disabledColor,
                            disabledUncheckedBoxColor = AppColors.disabledColor,
                            disabledIndeterminateBoxColor = Color.White.copy(alpha = ContentAlpha.disabled),
                            uncheckedBorderColor = Color.White,
                            disabledBorderColor = AppColors.disabledColor,
                            disabledIndeterminateBorderColor = Color.White.copy(alpha = ContentAlpha.disabled)
                        ),
                        state = when (uiState.isAllSelected()) {
                            // true maps to On, false to Off and null to Indeterminate.
                            true -> ToggleableState.On
                            false -> ToggleableState.Off
                            null -> ToggleableState.Indeterminate
                        },
                        onClick = {
                            when (uiState.isAllSelected()) {
                                // Only a fully selected list deselects; Off and Indeterminate both
                                // send SelectAll, so clicking an Indeterminate box selects
                                // everything rather than clearing it.
                                true -> handleUiEvent(VisibilityEvent.DeselectAll)
                                else -> handleUiEvent(VisibilityEvent.SelectAll)
                            }
                        }
                    )
                }
            }
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.sectionSpacing)
                    .background(Color.Transparent)
            )
            // Tapping this row calls onSelectModeClick instead of sending an event, so mode
            // changes come back through the caller.
            val title = stringResource(R.string.work_list_generation_mode)
            val description = when (uiState.getMode()) {
                // NOT_SET and ALL share the same text. Because the when is used as an expression
                // with no else, any new MonitoringMode constant needs its own branch here.
                MonitoringMode.NOT_SET, MonitoringMode.ALL -> {
                    stringResource(R.string.show_all)
                }
                MonitoringMode.WEB -> {
                    stringResource(R.string.synchronize_with_web)
                }
                MonitoringMode.MANUAL -> {
                    stringResource(R.string.configure_manually)
                }
            }
            SwitchRow(
                title = title,
                description = description,
                onSelect = {
                    onSelectModeClick()
                }
            )
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.spacing)
                    .background(Color.Transparent)
            )
            LazyColumn() {
                // Each unit from getUnits gets a row, and selectMode is false in WEB mode, which
                // greys the row and blocks toggling.
                items(uiState.getUnits()) { unit ->
                    UnitItem(
                        uiState = uiState,
                        unit = unit,
                        handleUiEvent = handleUiEvent,
                        selectMode = uiState.getMode() != MonitoringMode.WEB,
                        onPress = onHideKeyBoard,
                    )
                }
            }
        }
        when {
            // Loading takes precedence: when both conditions hold, only the spinner is emitted,
            // and the empty hint appears only after loading finishes with no units.
            uiState.isLoading() -> {
                AppCircularProgressIndicator()
            }
            uiState.getUnits().isEmpty() -> {
                EmptyListHintBox(
                    hint = stringResource(R.string.no_objects_in_list)
                )
            }
        }
    }
}

/**
 * Opt-in is required because pointerInteropFilter is an experimental Compose API.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun UnitItem(
    modifier: Modifier = Modifier,
    uiState: VisibilityUiState,
    unit: UnitModel,
    handleUiEvent: (VisibilityEvent) -> Unit,
    selectMode: Boolean = true,
    onPress: () -> Unit,
) {
    // Two input paths act on the row: clickable toggles selection, and the interop filter sees raw
    // touch events for the keyboard callback.
    Column(
        modifier = modifier
            .background(ThemeColors.current.fillSecondary)
            .clickable {
                if (selectMode) {
                    // The toggle depends on current membership in getSelectedIds. A selected unit
                    // sends UnitDeselected and any other unit sends UnitSelected, while a false
                    // selectMode makes the click do nothing.
                    when (unit.id) {
                        in uiState.getSelectedIds() -> {
                            handleUiEvent(VisibilityEvent.UnitDeselected(unit))
                        }
                        else -> {
                            handleUiEvent(VisibilityEvent.UnitSelected(unit))
                        }
                    }
                }
            }
            // Every press notifies the caller; presses are consumed while selection is disabled
            .pointerInteropFilter(
                onTouchEvent = {
                    when (it.action) {
                        // The keyboard callback runs on every touch-down in either mode. Returning
                        // true claims the press only when selection is disabled, while false
                        // leaves it for other handlers such as clickable.
                        MotionEvent.ACTION_DOWN -> {
                            onPress()
                            if (!selectMode) {
                                true
                            } else {
                                false
                            }
                        }
                        else -> {
                            // Move, up and cancel events are never claimed here.
                            false
                        }
                    }
                }
            )
    ) {
        Row(
            modifier = Modifier
                .height(Dimens.itemHeight)
                .padding(start = Dimens.spacing, end = Dimens.itemEndPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val size = 24
            // A null iconUrl is passed as an empty string, and the colour filter follows
            // selectMode.
            IconImage(iconUrl = unit.iconUrl ?: "", size = size, colorFilter = selectMode, showBackground = true)
            HorizontalDivider(width = Dimens.horizontalSpacing)
            Text(
                modifier = Modifier
                    .weight(1f),
                text = unit.name,
                color = when (selectMode) {
                    // Rows that cannot be toggled use the disabled text colour, so WEB-mode rows
                    // look inactive.
                    true -> ThemeColors.current.secondaryTextColor
                    false -> ThemeColors.current.secondaryTextDisabledColor
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.labelBody
            )
            HorizontalDivider(width = Dimens.checkboxSpacing)
            // The checkbox reports its new checked value, with true sending UnitSelected and false
            // UnitDeselected, unlike the row click, which checks membership first.
            ToggleCheckbox(
                checked = uiState.getSelectedIds().contains(unit.id),
                enabled = selectMode
            ) {
                when (it) {
                    true -> handleUiEvent(VisibilityEvent.UnitSelected(unit))
                    else -> handleUiEvent(VisibilityEvent.UnitDeselected(unit))
                }
            }
        }
        // Emitted below each row's content inside the same column, once per unit.
        ProgressIndicator()
    }
}
