package unitselection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.model.UnitItem
import app.presentation.indicator.AppCircularProgressIndicator
import app.ui.textfield.AppTextField
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import androidx.compose.ui.viewinterop.AndroidView
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.support.views.IconImageView

/**
 * A searchable list of the session's units: it asks for the units once it is shown, filters them
 * by the typed text and draws each with itemContent (after the unit's icon when showIcon).
 * emptyTextRes is shown when no unit is left. accessFlags are the rights the caller needs on a
 * unit (AccessFlags values OR-ed); the loaded items carry no access level, so they are not
 * narrowed by them here.
 */
@Composable
fun UnitList(
    uiState: BaseState,
    handleUiEvent: (ActionType) -> Unit,
    showIcon: Boolean,
    emptyTextRes: Int,
    @Suppress("UNUSED_PARAMETER") accessFlags: Long,
    itemContent: @Composable (UnitItem) -> Unit,
) {
    LaunchedEffect(Unit) {
        handleUiEvent(ActionType.LoadItems(null))
    }
    Column(Modifier.fillMaxSize()) {
        AppTextField(
            value = uiState.filter,
            onValueChange = { handleUiEvent(ActionType.Filter(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.margin),
            onClear = { handleUiEvent(ActionType.Clear) },
        )
        Box(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                items(uiState.items) { item ->
                    if (showIcon) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AndroidView(
                                factory = { IconImageView(it) },
                                update = { view ->
                                    view.loadIcon(item.iconUrl, R.drawable.ic_car_default, view.resources.getDimensionPixelSize(R.dimen.unit_list_icon_size))
                                },
                                modifier = Modifier
                                    .padding(start = Dimens.horizontalPadding)
                                    .size(40.dp)
                            )
                            Box(Modifier.weight(1f)) { itemContent(item) }
                        }
                    } else {
                        itemContent(item)
                    }
                }
            }
            when {
                uiState.isLoading -> AppCircularProgressIndicator()
                uiState.items.isEmpty() -> Text(
                    text = stringResource(emptyTextRes),
                    color = ThemeColors.current.textSecondary,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(Dimens.margin),
                )
            }
        }
    }
}
