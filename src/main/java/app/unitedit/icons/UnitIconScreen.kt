/*
 * Shows a screen that displays the unit's current icon and a grid of icons to choose from, and
 * reports choices upward as UiEvent values through handleUiEvent. Selection state lives only in
 * this composable: an index and model of the tapped grid item. An icon without a color option is
 * reported as soon as it is tapped, while one with a color option first shows a ColorPicker under
 * it and is reported from the picker's callback. The URL sent for a choice is baseUrl + icon name
 * + "?sid=" + sid, the same pattern IconImageView uses to draw the grid.
 */
package app.unitedit.icons

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.appbar.AppBar
import app.ui.icon.IconImage
import app.ui.theme.Dimens
import app.ui.theme.SelectedIconBackground
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import app.unitedit.icons.model.EventGroup
import app.unitedit.icons.model.UiEvent
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.UnitIconModel

@Composable
fun UnitIconScreen(
    uiState: EventGroup,
    handleUiEvent: (UiEvent) -> Unit,
    navigateBack: () -> Unit
) {
    // The system back gesture goes to the same navigateBack as the app bar arrow.
    BackHandler { navigateBack() }

    // With a constant Unit key, Init is sent once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit, block = {
        handleUiEvent(UiEvent.Init)
    })

    // Scaffold's paddingValues are applied to the Column so the content starts below the app bar.
    Scaffold(topBar = {
        AppBar(title = uiState.title, onBackClick = { navigateBack() })
    }, backgroundColor = ThemeColors.current.primary) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues)
        ) {
            Text(
                text = stringResource(id = R.string.current_unit_icon),
                modifier = Modifier.padding(
                    start = Dimens.horizontalPadding,
                    top = Dimens.titleTopPadding,
                    bottom = Dimens.smallPadding
                ),
                color = ThemeColors.current.textColor,
                style = Typography.body,
                textAlign = TextAlign.Center
            )

            // The theme's selectionBorder color becomes the outer rim drawn behind the current
            // icon.
            UnitIconField(uiState = uiState, backgroundBorderSelectionColor = ThemeColors.current.selectionBorder)

            Text(
                text = stringResource(id = R.string.choose_unit_icon),
                modifier = Modifier.padding(
                    start = Dimens.horizontalPadding,
                    top = Dimens.titleTopPadding,
                    bottom = Dimens.smallPadding
                ),
                color = ThemeColors.current.textColor,
                style = Typography.body,
                textAlign = TextAlign.Center
            )

            // Both values are remembered here, so they survive recomposition but reset when the
            // screen leaves composition; an index of -1 means no grid item is selected.
            var selectedUnitIcon by remember { mutableStateOf(UnitIconModel("")) }
            var selectedIconIndex by remember { mutableStateOf(-1) }

            // A tap on the grid outside any item clears the selection, which also hides an open
            // ColorPicker.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = Dimens.gridItemSize),
                modifier = Modifier
                    .background(ThemeColors.current.surface)
                    .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.gridVerticalPadding)
                    .clickable {
                        selectedUnitIcon = UnitIconModel("")
                        selectedIconIndex = -1
                    }
            ) {
                // When unitIcons or its icons list is null, the content lambda returns early and
                // the grid shows no items.
                val unitIcons = uiState.unitIcons ?: return@LazyVerticalGrid
                val iconList = unitIcons.icons ?: return@LazyVerticalGrid

                items(iconList.size) { index ->
                    Column(
                        modifier = Modifier
                            .height(Dimens.gridItemSize)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // Index and model are stored before the check, so the highlight
                                // and the ColorPicker row depend on these values.
                                selectedIconIndex = index
                                selectedUnitIcon = iconList[index]
                                // Only icons without a color option are reported here, with a null
                                // isRotatable sent as false; for example baseUrl "icons/",
                                // defaultIcon "car.png" and sid "s1" send "icons/car.png?sid=s1".
                                // Icons with a color option wait for the picker.
                                if (!selectedUnitIcon.hasColorOption()) {
                                    handleUiEvent(
                                        UiEvent.IconSelected(
                                            unitIcons.baseUrl + selectedUnitIcon.defaultIcon + "?sid=${unitIcons.sid}",
                                            selectedUnitIcon.defaultIcon,
                                            selectedUnitIcon.isRotatable ?: false
                                        )
                                    )
                                }
                            }
                            .background(
                                color = if (selectedIconIndex == index) SelectedIconBackground else ThemeColors.current.surface,
                                shape = RoundedCornerShape(8.dp)
                            ),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Each cell draws the icon's defaultIcon from baseUrl with the sid query.
                        IconImageView(
                            model = iconList[index],
                            prefix = unitIcons.baseUrl,
                            sid = unitIcons.sid
                        )

                        // The picker appears only under the selected cell; its callback builds the
                        // URL from the picked name, reports it, then sets the index to -1 to close
                        // the picker and remove the highlight.
                        if (index == selectedIconIndex) {
                            // show the color picker below the image.
                            ColorPicker(
                                iconModel = selectedUnitIcon,
                                onIconClick = { iconName, isRotatable ->
                                    val icon = unitIcons.baseUrl + iconName + "?sid=${unitIcons.sid}"
                                    handleUiEvent(
                                        UiEvent.IconSelected(
                                            icon,
                                            iconName,
                                            isRotatable
                                        )
                                    )
                                    selectedIconIndex = -1
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one icon from prefix + defaultIcon + "?sid=" + sid, with small padding on every side.
 */
@Composable
private fun IconImageView(
    model: UnitIconModel,
    prefix: String,
    sid: String,
    onClick: ((UnitIconModel) -> Unit)? = null, // If click == null, icon click is disabled.
) {
    val modifier = Modifier.padding(horizontal = Dimens.smallPadding, vertical = Dimens.smallPadding)
    onClick?.let {
        modifier.clickable {
            it.invoke(model)
        }
    }
    IconImage(
        iconUrl = prefix + model.defaultIcon + "?sid=$sid",
        modifier = modifier
    )
}

/**
 * Shows the current icon from uiState.iconUrl in a fixed square of Dimens.currentIconSize on a
 * full-width surface strip.
 */
@Composable
private fun UnitIconField(
    uiState: EventGroup,
    backgroundBorderSelectionColor: Color
) {

    Column(
        modifier = Modifier
            .background(ThemeColors.current.surface)
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.smallPadding)
    ) {
        val iconBackgroundColor = ThemeColors.current.onSurface
        IconImage(
            iconUrl = uiState.iconUrl,
            modifier = Modifier
                .height(Dimens.currentIconSize)
                .width(Dimens.currentIconSize)
                .padding(start = Dimens.smallPadding, end = Dimens.smallPadding)
                .drawBehind {
                    // The rim circle is drawn first, and the smaller onSurface circle is drawn
                    // over it, so only the gap between radii 22.5 and 22.0, each passed through
                    // ViewUtils.dpToPx, shows the rim color; both sit behind the image.
                    drawCircle(
                        color = backgroundBorderSelectionColor, radius = ViewUtils.dpToPx(22.5f).toFloat()
                    )
                    drawCircle(
                        color = iconBackgroundColor, radius = ViewUtils.dpToPx(22.0f).toFloat()
                    )
                }
        )
    }
}
