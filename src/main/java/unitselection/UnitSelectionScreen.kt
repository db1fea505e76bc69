package unitselection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Scaffold
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.interval.Item2
import app.interval.ItemGroup
import app.model.UnitItem
import app.ui.appbar.AppBar
import app.ui.icon.IconImage
import app.ui.theme.ThemeColors
import app.ui.theme.tabTextSize
import app.util.toDisplayString
import br.rastreasul.rastreasul.R
import kotlinx.coroutines.launch
import java.util.Locale

@Composable
fun UnitSelectionScreen(
    unitListUiState: ListUiState,
    handleUnitListUiEvent: (ListUiEvent) -> Unit,
    unitGroupListUiState: ListUiState,
    handleUnitGroupListUiState: (ListUiEvent) -> Unit,
    onUnitsSelected: (List<UnitItem>) -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    val coroutineScope = rememberCoroutineScope()

    val tabs = listOf(
        UnitSelectionTab(stringResource(R.string.tab_units)) {
            ItemList(
                uiState = unitListUiState,
                handleEvent = handleUnitListUiEvent
            ) { unitItem ->
                Item2(
                    icon = {
                        val iconUrl = unitItem.getIconUrl()
                        if (iconUrl != null) {
                            // With no icon URL the icon slot stays empty.
                            IconImage(iconUrl, isRounded = true)
                        }
                    },
                    title = unitItem.getName(),
                    isChecked = unitListUiState.getSelectedItems().contains(unitItem),
                    onCheckedChange = {
                        if (unitListUiState.getSelectedItems().contains(unitItem)) {
                            handleUnitListUiEvent(ListUiEvent.Remove(unitItem))
                        } else {
                            handleUnitListUiEvent(ListUiEvent.Add(unitItem))
                        }
                    }
                )
            }
        },
        UnitSelectionTab(stringResource(R.string.tab_groups)) {
            // The `units_in_group` string must hold exactly one placeholder for the group's item
            // count, for example 3 items fills it with "3".
            ItemList(
                uiState = unitGroupListUiState,
                handleEvent = handleUnitGroupListUiState
            ) { unitGroupItem ->
                ItemGroup(
                    title = unitGroupItem.getName(),
                    description = String.format(
                        stringResource(R.string.units_in_group),
                        unitGroupItem.getItems().size.toDisplayString()
                    ),
                    isChecked = unitGroupListUiState.getSelectedItems().contains(unitGroupItem),
                    onCheckedChange = {
                        if (unitGroupListUiState.getSelectedItems().contains(unitGroupItem)) {
                            handleUnitGroupListUiState(ListUiEvent.Remove(unitGroupItem))
                        } else {
                            handleUnitGroupListUiState(ListUiEvent.Add(unitGroupItem))
                        }
                    }
                )
            }
        }
    )

    // The page count follows `tabs.size`, so adding a tab to the list adds its page too.
    val pagerState = rememberPagerState { tabs.size }

    // Clears both selections when the screen leaves the composition.
    DisposableEffect(Unit) {
        onDispose {
            // Both lists are cleared, so the next visit starts with nothing checked.
            handleUnitListUiEvent.invoke(ListUiEvent.Clear)
            handleUnitGroupListUiState.invoke(ListUiEvent.Clear)
        }
    }

    // The back button hands back unit selections followed by group selections; the list is never
    // deduplicated and is empty when nothing is checked.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar (
                title = stringResource(R.string.select_units),
                appBarNavigationButton = {
                    val list: MutableList<UnitItem> = ArrayList()
                    list.addAll(unitListUiState.getSelectedItems())
                    list.addAll(unitGroupListUiState.getSelectedItems())

                    onUnitsSelected.invoke(list)
                },
                below = {
                    TabRow(selectedTabIndex = pagerState.currentPage) {
                        // A tab's index in `tabs` is also its page index. Titles are uppercased
                        // with `Locale.ROOT` so the result does not depend on the device locale,
                        // such as the Turkish dotted i.
                        tabs.forEachIndexed { index, tab ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = {
                                    coroutineScope.launch {
                                        // animateScrollToPage suspends, so it runs in the
                                        // composition-bound scope, which is cancelled when the
                                        // screen leaves.
                                        pagerState.animateScrollToPage(index)
                                    }
                                },
                                text = {
                                    Text(
                                        text = tab.text.uppercase(Locale.ROOT),
                                        fontSize = tabTextSize,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            )
                        }
                    }
                }
            )

        },
        backgroundColor = ThemeColors.colors.secondaryContainer
    ) { padding ->

        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HorizontalPager(
                state = pagerState,
            ) { page ->
                tabs[page].screen()
            }

        }
    }
}
