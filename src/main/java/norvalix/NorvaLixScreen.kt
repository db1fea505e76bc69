/*
 * Renders a searchable, selectable list of geofence groups and single fences, driven by a state
 * holder. The screen collects the holder's state and sends Init once when it first composes. Each
 * user action goes back through handleUiEvent as a NorvaLixUiEvent: typing a query, toggling
 * select-all, or acting on a row. The holder then emits new state, which recomposes the screen.
 * The current selection is handed to onGeoFencesSelected only when the back button is pressed.
 */
package norvalix

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import app.interval.EmptyListHintBox
import app.presentation.indicator.AppCircularProgressIndicator
import app.ui.appbar.AppBar
import app.ui.checkbox.AppTriStateCheckbox
import app.ui.textfield.AppTextField
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import br.rastreasul.rastreasul.R
import spacing.HorizontalDivider

@Composable
internal fun NorvaLixScreen(
    viewModel: NorvaLixStateHolder,
    onGeoFencesSelected: (List<SelectedPoint>) -> Unit,
    onHideKeyBoard: () -> Unit,
) {
    // Because state is a delegated property, every read gets the latest emitted value, including
    // reads inside lambdas such as onBackClick that run long after composition.
    val state by viewModel.state.collectAsState()
    val scaffoldState = rememberScaffoldState()
    // Hides the keyboard as soon as the list starts scrolling
    val nestedScrollConnection = remember {
        // The remember call has no keys, so this connection is built once and keeps the
        // onHideKeyBoard passed on the first composition, even if a later recomposition supplies a
        // different lambda.
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // onPreScroll fires for every scroll delta, not just the first, so the callback is
                // called repeatedly during a single drag or fling.
                onHideKeyBoard()
                // Returning Offset.Zero consumes none of the scroll, so the list itself still
                // receives the full delta and scrolls normally.
                return Offset.Zero
            }
        }
    }

    // The Unit key makes Init fire once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.handleUiEvent(NorvaLixUiEvent.Init)
    }

    val navIcon = Icons.Filled.ArrowBack
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.select_geofences),
                navigationIcon = navIcon,
                onBackClick = {
                    onGeoFencesSelected(state.selected.map {
                        // The last argument is true only for Leaf entries and false for every
                        // other selected entity type.
                        SelectedPoint(it.id, it.name, it is Leaf)
                    })
                })
        },
        backgroundColor = ThemeColors.current.background
    ) {
        Column(
            modifier = Modifier
                .padding(paddingValues = it),
            Arrangement.Top, Alignment.Start
        ) {
            Box(
                modifier = Modifier.background(color = ThemeColors.current.background),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .padding(
                            start = Dimens.startPadding,
                            top = Dimens.verticalPadding,
                            end = Dimens.endPadding,
                            bottom = Dimens.verticalPadding
                        ),
                    Arrangement.Start,
                    Alignment.CenterVertically
                ) {
                    AppTextField(
                        value = state.query,
                        onValueChange = { query ->
                            viewModel.handleUiEvent(NorvaLixUiEvent.QueryChanged(query))
                        },
                        modifier = Modifier.weight(1f)
                    )
                    HorizontalDivider(width = Dimens.spacerWidth)
                    // allSelected is a nullable Boolean: true maps to On, false to Off, and null,
                    // such as a partial selection, to Indeterminate.
                    val all = state.allSelected
                    AppTriStateCheckbox(state = when (all) {
                        true -> ToggleableState.On
                        false -> ToggleableState.Off
                        else -> ToggleableState.Indeterminate
                    }, onToggle = {
                        viewModel.handleUiEvent(when (state.allSelected) {
                            // The toggle reads state at click time: On sends DeselectAll, while
                            // both Off and Indeterminate send SelectAll, so a partial selection
                            // becomes a full one on the first tap.
                            true -> NorvaLixUiEvent.DeselectAll
                            else -> NorvaLixUiEvent.SelectAll
                        })
                    })
                }
            }
            ProgressIndicator()
            LazyColumn(
                modifier = Modifier.nestedScroll(nestedScrollConnection)
            ) {
                // Each entry is rendered by its type; entries that are neither Group nor Leaf take
                // a list slot but draw nothing.
                items(state.items) { entity ->
                    when (entity) {
                        is Group -> {
                            GeoFenceGroupRow(
                                state = state,
                                item = entity,
                                onUiEvent = viewModel::handleUiEvent,
                                onHideKeyBoard = onHideKeyBoard
                            )
                        }

                        is Leaf -> {
                            GeoFenceItemRow(
                                state = state,
                                item = entity,
                                onUiEvent = viewModel::handleUiEvent,
                                onHideKeyBoard = onHideKeyBoard
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
        when {
            // Only the first matching branch is shown, so loading outranks failure and failure
            // outranks an empty list; for example, isLoading true with no items shows only the
            // spinner.
            state.isLoading -> AppCircularProgressIndicator()
            state.loadFailed -> EmptyListHintBox(stringResource(R.string.something_went_wrong_try_again))
            state.items.isEmpty() -> EmptyListHintBox(stringResource(R.string.no_objects_in_list))
        }
    }
}
