/*
 * Draws one row of a reorderable list. The row has the standard list-item height and shows the
 * item's text label, which fills all spare width, with a drag-handle icon at the end. The label
 * comes from getContentDescription using the current Compose context. A ProgressIndicator is drawn
 * under the row, inside the same column.
 */
package reorderable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import br.rastreasul.rastreasul.R

@Composable
fun ReorderableItem(reorderable: ReorderableLabel, modifier: Modifier = Modifier) {
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.height(Dimens.listItemHeight),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the text take up the width the icon leaves, which pushes the handle
            // to the end of the row.
            Text(
                text = reorderable.getContentDescription(LocalContext.current),
                modifier = Modifier
                    .padding(start = Dimens.itemPadding)
                    .weight(1f),
                color = ThemeColors.current.textPrimary,
                textAlign = TextAlign.Start,
                style = Typography.body
            )
            Icon(
                painter = painterResource(id = R.drawable.ic_drag_handle_24px),
                contentDescription = "",
                modifier = Modifier.padding(end = Dimens.itemPadding),
                tint = ThemeColors.current.iconTint
            )
        }
        // The indicator sits below the row, outside its fixed listItemHeight.
        ProgressIndicator()
    }
}
