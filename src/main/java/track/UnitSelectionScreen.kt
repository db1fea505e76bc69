/*
 * Shows a scaffold with a back-arrow app bar above a unit list, where a row is checked when its
 * unit is in uiState.selected. The list state belongs to the caller: this screen only forwards
 * ActionType events through handleUiEvent and reports a picked unit through onUnitSelected. Once
 * the screen leaves composition, it sends ActionType.Reset.
 */
package track

import access.AccessFlags
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.ui.appbar.AppBar
import app.interval.showItem
import app.ui.text.Title
import br.rastreasul.rastreasul.R
import app.ui.theme.AppTheme
import track.ui.UnitUiModel
import track.ui.fromUnitSummary
import unitselection.UnitList
import unitselection.ActionType
import unitselection.BaseState

/**
 * A tap on an unselected unit reports it through both handleUiEvent and onUnitSelected, then calls
 * navController.navigateUp(). A tap on a selected unit only deselects it.
 */
@Composable
fun UnitSelectionScreen(
    navController: NavController,
    uiState: BaseState,
    handleUiEvent: (ActionType) -> Unit,
    onUnitSelected: (UnitUiModel) -> Unit,
) {
    // The scaffold state is remembered across recompositions and is used only by the Scaffold
    // below.
    val scaffoldState = rememberScaffoldState()

    // Keyed on Unit, so the effect starts once per entry into composition. Its onDispose runs only
    // when the screen leaves composition, whether through the app bar's back arrow or through
    // navigateUp after a pick, so every such exit sends Reset.
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent(ActionType.Reset)
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.reports_object),
                onBackClick = { navController.navigateUp() },
            )
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                ,
            ) {
                // UnitList receives the same handleUiEvent as the row taps, so both reach one
                // handler. The access value is the bitwise OR of VIEW and EXEC_REPORTS, which
                // combines both flags into one value.
                UnitList(
                    uiState = uiState,
                    handleUiEvent = handleUiEvent,
                    showIcon = false,
                    emptyTextRes = R.string.no_units_for_track,
                    accessFlags = AccessFlags.VIEW.value or AccessFlags.EXEC_REPORTS.value,
                    itemContent = { item ->

                        showItem(
                            image = {
                                item.subtitle?.let { Title(it, 24, singleLine = true) }
                            },
                            title = item.name,
                            checked = item in uiState.selected,
                            showProgress = false,
                            onClick = {
                                // Tapping an already selected unit deselects it; otherwise select it and leave the screen
                                if (item in uiState.selected) {
                                    // This branch does not call navigateUp, so the screen stays
                                    // open after a deselect.
                                    handleUiEvent(ActionType.Deselect(item))
                                } else {
                                    // Select is sent before onUnitSelected runs, so the handler
                                    // learns of the choice before the caller does.
                                    handleUiEvent(
                                        ActionType.Select(item, false)
                                    )
                                    // The choice is converted and handed to the caller before
                                    // navController.navigateUp() is called.
                                    onUnitSelected(item.fromUnitSummary())

                                    // Leaving the screen disposes this composition, which fires
                                    // the Reset from the DisposableEffect after Select has been
                                    // sent.
                                    navController.navigateUp()
                                }
                            },
                        )
                    }
                )
            }
        }
    )
}
