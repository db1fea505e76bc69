package unitselection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.interval.EmptyListHintBox
import app.model.UnitItem
import app.presentation.indicator.AppCircularProgressIndicator
import app.ui.textfield.AppTextField
import app.ui.theme.Dimens
import br.rastreasul.rastreasul.R

/**
 * One page of the picker: loads its items when first shown, a search field that filters them by
 * name, and the rows drawn by itemContent; a spinner while loading, a hint when nothing matches.
 */
@Composable
fun ItemList(
    uiState: BaseState,
    handleEvent: (ActionType) -> Unit,
    itemContent: @Composable (UnitItem) -> Unit
) {
    LaunchedEffect(Unit) {
        handleEvent(ActionType.LoadItems(null))
    }
    Column(Modifier.fillMaxSize()) {
        AppTextField(
            value = uiState.filter,
            onValueChange = { handleEvent(ActionType.Filter(it)) },
            modifier = Modifier.fillMaxWidth().padding(Dimens.margin)
        )
        Box(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                items(uiState.items) { itemContent(it) }
            }
            when {
                uiState.isLoading -> AppCircularProgressIndicator()
                uiState.items.isEmpty() -> EmptyListHintBox(stringResource(R.string.no_objects_in_list))
            }
        }
    }
}
