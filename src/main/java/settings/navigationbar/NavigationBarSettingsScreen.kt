/*
 * Renders the settings screen for ordering navigation bar items. It only reads
 * NavigationBarSettingsUiState and sends each user action to handleUiEvent. On first composition
 * it asks for a load, and the reorderable list reports each drag as a from/to index pair. It holds
 * no item state of its own beyond the scaffold state, so the list it draws is whatever order the
 * caller last put in uiState.
 */
package settings.navigationbar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.appbar.AppBar
import br.rastreasul.rastreasul.R
import app.ui.divider.AppDivider
import reorderable.ReorderableLazyColumn
import app.ui.divider.SectionHeader
import app.ui.spacer.VerticalSpacer
import app.ui.theme.ThemeColors
import app.ui.theme.Dimens.sectionSpacing
import androidx.navigation.NavController

@Composable
fun NavigationBarSettingsScreen(
    navController: NavController,
    uiState: NavigationBarSettingsUiState,
    handleUiEvent: (NavigationBarSettingsUiEvent) -> Unit
) {
    // Remembered across recompositions, so the scaffold keeps its state while uiState changes.
    val scaffoldState = rememberScaffoldState()

    // Keyed on Unit, so the load is requested once when the screen enters composition rather than
    // on every recomposition. It runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(key1 = Unit) {
        handleUiEvent(NavigationBarSettingsUiEvent.LoadItemsEvent)
    }

    // The back icon dispatches SaveItemsEvent before calling navController.popBackStack(), so leaving through
    // the app bar icon saves the current order.
    Scaffold(
        scaffoldState = scaffoldState,
        backgroundColor = ThemeColors.current.background,
        topBar = {
            AppBar(
                title = stringResource(R.string.navigation_menu_header_title),
                navigationIcon = Icons.Filled.ArrowBack,
                onBackClick = {
                    handleUiEvent(NavigationBarSettingsUiEvent.SaveItemsEvent)
                    navController.popBackStack()
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalSpacer(height = sectionSpacing)

            SectionHeader(stringResource(R.string.navigation_menu_tabbar_section_title))

            // The indices passed to onMove are positions in uiState.navigationMenuItems as drawn,
            // so the handler has to read them against that same list.
            ReorderableLazyColumn(
                items = uiState.navigationMenuItems,
                onMove = { fromIndex, toIndex ->
                    handleUiEvent(
                        NavigationBarSettingsUiEvent.ReorderNavigationMenuItem(
                            fromIndex = fromIndex,
                            toIndex = toIndex
                        )
                    )
                },
                divider = { AppDivider() }
            )

            // Items placed after the separator are the hidden ones
            val navigationMenuItems = uiState.navigationMenuItems.filter { !it.isVisible }
            // The spacer shows only while the filtered list is empty, and animates in or out when
            // that count changes between zero and nonzero.
            AnimatedVisibility(visible = navigationMenuItems.isEmpty()) {
                VerticalSpacer(height = sectionSpacing)
            }

            SectionHeader(stringResource(R.string.navigation_menu_hidden_section_info))
        }
    }
}
