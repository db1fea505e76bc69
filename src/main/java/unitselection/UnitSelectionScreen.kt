/*
 * Renders a two-tab screen for picking individual units or unit groups, each tab showing a
 * checkable list with its own state and event handler. The same tab list drives both the TabRow
 * and the HorizontalPager, so a page index is also a tab index. Tapping a row sends Select or
 * Deselect, depending on whether that state's selected collection already holds the item. Leaving
 * the composition sends Reset to both handlers. The back button merges both selections and hands
 * them to onUnitsSelected.
 */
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
import app.interval.showItem
import app.interval.showItemGroup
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
    unitListUiState: BaseState,
    handleUnitListUiEvent: (ActionType) -> Unit,
    unitGroupListUiState: BaseState,
    handleUnitGroupListUiState: (ActionType) -> Unit,
    onUnitsSelected: (List<UnitItem>) -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    val coroutineScope = rememberCoroutineScope()

    // Each tab pairs a label with the composable its page renders, and the order here fixes each
    // tab's index: 0 is units, 1 is groups.
    val tabs = listOf(
        UnitSelectionTab(stringResource(R.string.tab_units)) {
            ItemList(
                uiState = unitListUiState,
                handleEvent = handleUnitListUiEvent
            ) { unitItem ->
                showItem(
                    image = {
                        val iconUrl = unitItem.iconUrl
                        if (iconUrl != null) {
                            // When the unit has no icon URL, nothing is drawn and the image slot
                            // stays empty.
                            IconImage(iconUrl, isRounded = true)
                        }
                    },
                    title = unitItem.name,
                    checked = unitListUiState.selected.contains(unitItem),
                    onClick = {
                        if (unitListUiState.selected.contains(unitItem)) {
                            // The checkmark and the toggle read the same selected collection, so a
                            // tap always flips what the row currently shows.
                            handleUnitListUiEvent(ActionType.Deselect(unitItem))
                        } else {
                            handleUnitListUiEvent(ActionType.Select(unitItem, true))
                        }
                    }
                )
            }
        },
        UnitSelectionTab(stringResource(R.string.tab_groups)) {
            // Group rows have no image. Their subtitle fills the units_in_group format string with
            // the size of unitIds, so a group with 3 ids shows the display string of 3.
            ItemList(
                uiState = unitGroupListUiState,
                handleEvent = handleUnitGroupListUiState
            ) { unitGroupItem ->
                showItemGroup(
                    title = unitGroupItem.name,
                    subtitle = String.format(
                        stringResource(R.string.units_in_group),
                        unitGroupItem.unitIds.size.toDisplayString()
                    ),
                    checked = unitGroupListUiState.selected.contains(unitGroupItem),
                    onClick = {
                        if (unitGroupListUiState.selected.contains(unitGroupItem)) {
                            handleUnitGroupListUiState(ActionType.Deselect(unitGroupItem))
                        } else {
                            handleUnitGroupListUiState(ActionType.Select(unitGroupItem, true))
                        }
                    }
                )
            }
        }
    )

    // The page count comes from tabs.size, so adding a tab to the list adds a page with no other
    // change.
    val pagerState = rememberPagerState { tabs.size }

    // Clears both selections when the screen leaves the composition.
    DisposableEffect(Unit) {
        // The Unit key never changes, so this runs only when the screen leaves composition.
        // Selections are therefore cleared when the user navigates away and do not survive a
        // return.
        onDispose {
            handleUnitListUiEvent.invoke(ActionType.Reset)
            handleUnitGroupListUiState.invoke(ActionType.Reset)
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            Column {
            // Back reports the selection instead of simply closing: it copies unit selections
            // first, then group selections, into a new list. No de-duplication is done, so an item
            // held in both collections appears twice.
            AppBar (
                title = stringResource(R.string.select_units),
                onBackClick = {
                    val list: MutableList<UnitItem> = ArrayList()
                    list.addAll(unitListUiState.selected)
                    list.addAll(unitGroupListUiState.selected)

                    onUnitsSelected.invoke(list)
                }
            )
                    // The indicator follows pagerState.currentPage, so swiping the pager also
                    // moves the highlighted tab.
                    TabRow(selectedTabIndex = pagerState.currentPage) {
                        tabs.forEachIndexed { index, tab ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = {
                                    coroutineScope.launch {
                                        // animateScrollToPage suspends, so it runs in the
                                        // remembered scope. Tapping a tab scrolls the pager, and
                                        // the pager's current page then updates the tab selection.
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

        },
        backgroundColor = ThemeColors.colors.secondaryContainer
    ) { padding ->

        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each page composes tabs[page].screen(), relying on the index match between pager
            // pages and tabs.
            HorizontalPager(
                state = pagerState,
            ) { page ->
                tabs[page].screen()
            }

        }
    }
}
