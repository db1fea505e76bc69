/*
 * Shows a list of options for one unit card field, chosen by uiState.field, and reports the user's
 * pick. The top bar title and the option rows both come from the same field value, so the two
 * always match. Each row is marked selected by comparing its DisplayValueType with the stored
 * value for that field: titleValue, subtitleValue or bottomRowValue. The screen never writes to
 * uiState itself; a choice leaves only through handleUiEvent, followed by a popBackStack() call on
 * the NavController.
 */
package app.unitcard.indicators

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.interval.AppSelector
import app.ui.appbar.AppBar
import app.ui.spacer.VerticalSpacer
import app.ui.theme.ThemeColors
import app.ui.theme.contentTopSpacing
import app.unitcard.model.DisplayValueType
import app.unitcard.model.UnitCardField
import app.unitcard.state.UnitCardUiEvent
import app.unitcard.state.UnitCardUiState
import br.rastreasul.rastreasul.R
import androidx.navigation.NavController

/**
 * Lets the user choose which DisplayValueType fills uiState.field on the unit card. Every option
 * sends its event and then calls navController.popBackStack(), the same call the back arrow makes, so one tap
 * both stores the choice and leaves the screen.
 */
@Composable
fun UnitCardFieldTypeSelectionScreen(
    navController: NavController,
    uiState: UnitCardUiState,
    handleUiEvent: (UnitCardUiEvent) -> Unit
) {
    // rememberScaffoldState() keeps the same scaffold state across recompositions, and the
    // paddingValues the Scaffold hands to its content are applied to the Column below so the rows
    // start below the top bar.
    Scaffold(
        scaffoldState = rememberScaffoldState(),
        topBar = {
            val title = when (uiState.field) {
                // Because this when is used as a value, it must cover every UnitCardField, so a
                // new field type will not compile until it gets a title here.
                UnitCardField.TITLE -> stringResource(R.string.title)
                UnitCardField.SUBTITLE -> stringResource(R.string.subtitle)
                UnitCardField.BOTTOM_ROW -> stringResource(R.string.bottom_row)
            }
            AppBar(title = title, onBackClick = { navController.popBackStack() })
        },
        backgroundColor = ThemeColors.current.background
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Adds contentTopSpacing on top of the scaffold padding before the first row.
            VerticalSpacer(height = contentTopSpacing)

            // Picks which stored value the rows compare against and which event type they send;
            // the title offers two types, the subtitle five and the bottom row three, so a type
            // offered for one field may not be offered for another.
            when (uiState.field) {
                UnitCardField.TITLE -> {
                    // A row shows as selected only when the stored value equals its type. A stored
                    // value not in this list leaves no row selected. The event is sent before popBackStack()
                    // is called.
                    AppSelector.render(
                        text = stringResource(R.string.unit_name),
                        selected = uiState.titleValue == DisplayValueType.UNIT_NAME,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.TitleSelected(DisplayValueType.UNIT_NAME))
                            navController.popBackStack()
                        }
                    )
                    // For example, with titleValue set to DRIVER_NAMES this row shows as selected
                    // and the unit name row above does not.
                    AppSelector.render(
                        text = stringResource(R.string.driver_name),
                        selected = uiState.titleValue == DisplayValueType.DRIVER_NAMES,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.TitleSelected(DisplayValueType.DRIVER_NAMES))
                            navController.popBackStack()
                        }
                    )
                }

                UnitCardField.SUBTITLE -> {
                    // NONE is offered here and for the bottom row but not in the title list, so
                    // this screen gives no way to pick NONE for the title.
                    AppSelector.render(
                        text = stringResource(R.string.none),
                        selected = uiState.subtitleValue == DisplayValueType.NONE,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.SubtitleSelected(DisplayValueType.NONE))
                            navController.popBackStack()
                        }
                    )
                    // Both the title and the subtitle lists offer DRIVER_NAMES, each sent through
                    // its own event type.
                    AppSelector.render(
                        text = stringResource(R.string.driver_name),
                        selected = uiState.subtitleValue == DisplayValueType.DRIVER_NAMES,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.SubtitleSelected(DisplayValueType.DRIVER_NAMES))
                            navController.popBackStack()
                        }
                    )
                    AppSelector.render(
                        text = stringResource(R.string.unit_name),
                        selected = uiState.subtitleValue == DisplayValueType.UNIT_NAME,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.SubtitleSelected(DisplayValueType.UNIT_NAME))
                            navController.popBackStack()
                        }
                    )
                    // ADDRESS and GEO_FENCES also appear in the bottom row list, so the same type
                    // can be chosen for both fields; nothing here stops that.
                    AppSelector.render(
                        text = stringResource(R.string.address),
                        selected = uiState.subtitleValue == DisplayValueType.ADDRESS,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.SubtitleSelected(DisplayValueType.ADDRESS))
                            navController.popBackStack()
                        }
                    )
                    AppSelector.render(
                        text = stringResource(R.string.geofences),
                        selected = uiState.subtitleValue == DisplayValueType.GEO_FENCES,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.SubtitleSelected(DisplayValueType.GEO_FENCES))
                            navController.popBackStack()
                        }
                    )
                }

                UnitCardField.BOTTOM_ROW -> {
                    // The bottom row list has no name types: only NONE, ADDRESS and GEO_FENCES can
                    // be sent as BottomRowSelected from here.
                    AppSelector.render(
                        text = stringResource(R.string.none),
                        selected = uiState.bottomRowValue == DisplayValueType.NONE,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.BottomRowSelected(DisplayValueType.NONE))
                            navController.popBackStack()
                        }
                    )
                    AppSelector.render(
                        text = stringResource(R.string.address),
                        selected = uiState.bottomRowValue == DisplayValueType.ADDRESS,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.BottomRowSelected(DisplayValueType.ADDRESS))
                            navController.popBackStack()
                        }
                    )
                    // Tapping the row that is already selected still sends the event and pops the
                    // back stack, just as tapping any other row does.
                    AppSelector.render(
                        text = stringResource(R.string.geofences),
                        selected = uiState.bottomRowValue == DisplayValueType.GEO_FENCES,
                        onSelect = {
                            handleUiEvent(UnitCardUiEvent.BottomRowSelected(DisplayValueType.GEO_FENCES))
                            navController.popBackStack()
                        }
                    )
                }
            }
        }
    }
}
