/*
 * Shows a searchable list of parameter names and reports the chosen name through
 * onParameterSelected. On first composition it sends a load request to the view model. Each edit
 * or clear of the text field sends a SearchQuery event, and the view model's state then drives the
 * field, the list, the spinner and the empty hint. A name is chosen by tapping a row or by
 * pressing back, where typed text takes priority over selectedParameter. A local flag marks the
 * field as an error when back rejects the typed text, and any edit resets it.
 */
package app.notification.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import br.rastreasul.rastreasul.R
import app.interval.EmptyListHintBox
import app.ui.appbar.AppBar
import app.ui.textfield.AppTextField
import app.presentation.indicator.AppCircularProgressIndicator
import app.ui.spacer.VerticalSpacer
import app.ui.theme.ThemeColors
import app.ui.theme.Dimens
import app.ui.theme.Typography

@Composable
fun ParamInMessageSelectionScreen(
    viewModel: ParametersViewModel,
    onParameterSelected: (String) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    // Recomposes on every emission, so the back handler always reads the latest searchText and
    // selectedParameter.
    val uiState by viewModel.uiStateFlow.collectAsState()
    val scaffoldState = rememberScaffoldState()
    // Kept only in this composable, not in the view model. It starts valid, turns false only when
    // back rejects the typed text, and resets on any edit or clear.
    val isSearchValid = remember { mutableStateOf(true) }
    // Hides the keyboard as soon as the list is scrolled
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * Called before the list consumes each scroll delta, so the keyboard hides on every
             * drag. Returning Offset.Zero consumes nothing, so the list still scrolls normally.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                onHideKeyBoard()
                return Offset.Zero
            }
        }
    }
    // The Unit key makes the load request run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onUiEvent(ParametersUiEvent.LoadRequest)
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.parameter),
                navigationIcon = Icons.Filled.ArrowBack,
                elevation = 0.dp,
                onBackClick = {
                    val searchText = uiState.searchText
                    val selectedParameter = uiState.selectedParameter
                    if (searchText.isNotEmpty()) {
                        // A typed parameter name is only accepted without spaces
                        if (!searchText.isBlank() && !searchText.contains(" ")) {
                            onParameterSelected(searchText)
                        } else {
                            // For example, "my param" sets the error and makes no callback, so the
                            // screen stays open until the text is fixed or cleared.
                            isSearchValid.value = false
                        }
                    } else if (selectedParameter.isNotEmpty()) {
                        onParameterSelected(selectedParameter)
                    } else {
                        // The callback still fires with an empty string when nothing was typed or
                        // preselected, so leaving the screen without a choice still reports a
                        // result.
                        onParameterSelected("")
                    }
                }
            )
        }, backgroundColor = ThemeColors.colors.background
    ) {
        Column(
            modifier = Modifier
                .padding(it)
                .background(color = ThemeColors.colors.background)
        ) {
            VerticalSpacer(height = Dimens.screenTopSpacing)

            AppTextField(value = uiState.searchText, onValueChange = { value ->
                isSearchValid.value = true
                viewModel.onUiEvent(ParametersUiEvent.SearchQuery(value))
            },
                label = stringResource(R.string.enter_parameter_name),
                isError = !isSearchValid.value,
                onClear = {
                    isSearchValid.value = true
                    viewModel.onUiEvent(ParametersUiEvent.SearchQuery(""))
                })

            // The suggestions header appears only when there are rows to show beneath it.
            if (uiState.shownParameters.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.recomendation_parameters),
                    modifier = Modifier.padding(start = Dimens.horizontalPadding, end = Dimens.horizontalPadding),
                    color = ThemeColors.colors.secondaryText,
                    fontWeight = FontWeight.Medium,
                    style = Typography.sectionTitle
                )
                VerticalSpacer(height = Dimens.titleSpacing)
            }

            LazyColumn(modifier = Modifier.nestedScroll(nestedScrollConnection)) {
                items(uiState.shownParameters) { parameter ->
                    ParamItem(
                        uiState = uiState, parameter = parameter,
                        onClick = {
                            onHideKeyBoard()
                            onParameterSelected(parameter)
                        }
                    )
                }
            }
        }
        // The spinner and the empty hint are drawn over the column. Because of the else, the hint
        // cannot show while loading, so it does not flash before the list arrives.
        if (uiState.isLoading) {
            AppCircularProgressIndicator()
        } else if (uiState.shownParameters.isEmpty()) {
            EmptyListHintBox(
                hint = stringResource(R.string.no_parameters_in_list)
            )
        }
    }
}
