/*
 * Shows a screen that lists map types as radio rows, in the order the view model's title resource
 * ids come. Tapping a row or its radio button saves the matching map type through the view model
 * and moves the local selection to that row. The selection lives in remembered state that is
 * seeded once from mapType, so a later change of mapType does not move it. The system back press
 * and the app bar arrow both call onNavigateUp. When the lifecycle stop event arrives, the view
 * model's settings are reset.
 */
package presentation.mapsettings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import app.tracking.MapTypeNames
import app.ui.appbar.AppBar
import app.ui.theme.AccentColor
import app.ui.theme.Dimens
import app.ui.theme.SecondaryColor
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import br.rastreasul.rastreasul.R
import tracking.MapTypeTitles

/**
 * Rows are keyed by title resource id; a tap saves the map type of the row's title, and mapType is
 * only used to find the first selection.
 */
@Composable
fun MapLayersScreen(
    mapType: Int,
    viewModel: MapSettingsViewModelBase,
    onNavigateUp: () -> Unit,
    withAnimation: Boolean = false
) {
    // The list is read again on every recomposition, and its order sets the row order.
    val mapTypesWithTitleResIds = viewModel.getMapTypeTitleResIds()
    // remember has no key, so this runs once while the screen stays composed. If mapTypeTitleRes
    // returns an id that is not in the list, no row shows as selected.
    val (selectedTitleResId, setSelectedTitleResId) = remember { mutableStateOf(viewModel.mapTypeTitleRes(mapType)) }

    // Takes over the system back press so it goes through the same onNavigateUp path as the app
    // bar arrow.
    BackHandler(
        onBack = {
            onNavigateUp()
        }
    )

    OnLifecycleEvent(
        onEvent = { _, event ->
            when (event) {
                // Only the stop event is acted on; every other event falls to the empty branch.
                Lifecycle.Event.ON_STOP -> viewModel.resetSettings()
                else -> {}
            }
        }
    )

    Scaffold(
        backgroundColor = ThemeColors.current.screenBackground,
        topBar = {
            AppBar(
                title = stringResource(id = R.string.map_settings),
                onBackClick = {
                    onNavigateUp()
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each id gets a row followed by a divider. If an id appears twice, both of its rows
            // compare equal to the selection and show as selected together.
            mapTypesWithTitleResIds.forEach { resId ->
                val isSelected = resId == selectedTitleResId
                // The whole row is selectable. Tapping the row that is already selected calls
                // setMapType again with the same type.
                Row(
                    Modifier
                        .background(ThemeColors.current.background)
                        .fillMaxWidth()
                        .height(Dimens.rowHeight)
                        .selectable(
                            selected = isSelected,
                            onClick = {
                                viewModel.setMapType(MapTypeTitles.mapTypeOf(resId), withAnimation)
                                setSelectedTitleResId(resId)
                            }
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The label is built from the title resource id, not from the numeric map
                    // type.
                    Text(
                        text = MapTypeNames.format(resId = resId, resources = LocalContext.current.resources),
                        modifier = Modifier
                            .padding(start = Dimens.padding),
                        color = ThemeColors.current.text,
                        style = Typography.body,
                        textAlign = TextAlign.Start
                    )
                    // The click handler repeats the row's handler, so tapping either target saves
                    // the type and then updates the highlight.
                    RadioButton(
                        selected = isSelected,
                        onClick = {
                            viewModel.setMapType(MapTypeTitles.mapTypeOf(resId), withAnimation)
                            setSelectedTitleResId(resId)
                        },
                        modifier = Modifier
                            .padding(end = Dimens.padding),
                        colors = RadioButtonDefaults.colors(
                            selectedColor = AccentColor,
                            unselectedColor = SecondaryColor,
                            disabledColor = ThemeColors.current.disabled,
                        ),
                    )
                }

                // A divider is drawn after every row, the last one included.
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(Dimens.dividerHeight)
                        .background(ThemeColors.current.divider)
                )
            }
        }
    }
}
