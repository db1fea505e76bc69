/*
 * Renders a settings list where each info section gets a row with its title and a visibility
 * switch. showScreen asks the view model to load sections and observes its sections state, so
 * every emitted list redraws the rows. Each toggle goes back to the view model through
 * updateSection, while a collector on the view model's events closes the screen. renderItem draws
 * one row plus its divider, and getSectionTitle turns the section's type string into a localized
 * label.
 */
package app.bralavia

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.jalberix.bravaro.data.model.InfoSectionType
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import app.ui.appbar.AppBar
import kotlinx.coroutines.flow.collectLatest
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

@Composable
fun showScreen(
    navigateBack: () -> Unit,
    viewModel: BralaViaViewModelBase,
) {
    // Because it sits in the composable body, this call runs on the first composition and again on
    // every recomposition of showScreen, including those caused by new sections values.
    viewModel.loadSections()
    // collectAsState turns the view model's flow into Compose state starting from its current
    // value, so each new list it emits recomposes the screen and the LazyColumn below.
    val sections by viewModel.sections.collectAsState()

    // Leave the screen when the view model asks to go back
    LaunchedEffect(true) {
        // The constant key true starts this collector once when the screen enters composition and
        // cancels it when the screen leaves; collectLatest abandons an unfinished handler when a
        // newer event arrives.
        viewModel.events.collectLatest { event ->
            if (event == BralaViaViewModel.InfoSectionEvent.InfoSectionEventObject) {
                // Only the InfoSectionEventObject event triggers navigation; any other event value
                // is ignored.
                navigateBack()
            }
        }
    }

    Scaffold(
        backgroundColor = ThemeColors.current.surface,
        topBar = {
            AppBar(
                title = stringResource(br.rastreasul.rastreasul.R.string.info_section_settings),
                onBackClick = { navigateBack() }
            )
        }
    ) { innerPaddings ->
        Column(
            modifier = Modifier
                .padding(paddingValues = innerPaddings)
        ) {
            Text(
                text = stringResource(br.rastreasul.rastreasul.R.string.info_section_how_to),
                modifier = Modifier
                    .padding(horizontal = Dimens.pagePadding, vertical = Dimens.pageVerticalPadding),
                style = Typography.bodyLarge,
                color = ThemeColors.current.onSurfaceVariant,
            )

            LazyColumn {
                // No key is given, so Compose matches rows to items by position in the list.
                items(sections) { item ->
                    renderItem(
                        item = item,
                        onItemClick = { currentNewsItem -> viewModel.updateSection(currentNewsItem) })
                }
            }
        }
    }
}

@Composable
private fun renderItem(
    item: InfoSectionItem,
    onItemClick: (item: InfoSectionItem) -> Unit,
) {
    Row(
        modifier = Modifier
            .background(ThemeColors.current.surfaceVariant)
            .fillMaxWidth()
            .padding(horizontal = Dimens.pagePadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = getSectionTitle(LocalContext.current, item.type),
            textAlign = TextAlign.Center,
            style = Typography.titleSmall,
            color = ThemeColors.current.onSurface
        )
        // remember has no key, so this state is seeded from item.isVisible only when the row is
        // first composed; a later list with a different isVisible for the same position does not
        // reset the switch.
        val checkedState = remember { mutableStateOf(item.isVisible) }
        // On a toggle, the local state moves the switch at once. The new value is written onto the
        // item object itself, and that same object is passed to onItemClick, which in showScreen
        // is viewModel.updateSection.
        Switch(
            checked = checkedState.value,
            onCheckedChange = { itemSelected ->
                checkedState.value = itemSelected
                item.isVisible = itemSelected
                onItemClick(item)
            },
            colors = SwitchDefaults.colors(
                checkedThumbColor = ThemeColors.current.primary,
                checkedTrackColor = ThemeColors.current.primary,
                uncheckedThumbColor = AppColors.uncheckedThumb,
                uncheckedTrackColor = ThemeColors.current.onSurface
            )
        )
    }
    // A full-width Spacer with a background, dividerHeight tall, serves as the divider drawn under
    // every row.
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.dividerHeight)
            .background(ThemeColors.current.divider)
    )
}

/**
 * The raw type string is resolved through InfoSectionType.fromString and then mapped to a string
 * resource. For example, a value that resolves to HARDWARE is labelled with connectivity_settings
 * rather than a hardware title.
 */
private fun getSectionTitle(context: Context, sectionTypeValue: String): String {
    val type = InfoSectionType.fromString(sectionTypeValue)
    // Any type outside the ten listed branches reaches else and throws IllegalArgumentException
    // while renderItem is being composed.
    return when (type) {
        InfoSectionType.COUNTERS -> context.getString(br.rastreasul.rastreasul.R.string.counters)
        InfoSectionType.PROFILE -> context.getString(br.rastreasul.rastreasul.R.string.profile)
        InfoSectionType.PARAMETERS -> context.getString(br.rastreasul.rastreasul.R.string.message_params)
        InfoSectionType.TRAILERS -> context.getString(br.rastreasul.rastreasul.R.string.trailers)
        InfoSectionType.DRIVERS -> context.getString(br.rastreasul.rastreasul.R.string.drivers)
        InfoSectionType.ALTITUDE -> context.getString(br.rastreasul.rastreasul.R.string.altitude)
        InfoSectionType.SENSORS -> context.getString(br.rastreasul.rastreasul.R.string.sensors)
        InfoSectionType.SATELLITES -> context.getString(br.rastreasul.rastreasul.R.string.satellites)
        InfoSectionType.HARDWARE -> context.getString(br.rastreasul.rastreasul.R.string.connectivity_settings)
        InfoSectionType.CUSTOM_FIELDS -> context.getString(br.rastreasul.rastreasul.R.string.custom_fields)
        else -> throw IllegalArgumentException("type not exist")
    }
}
