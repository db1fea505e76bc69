/*
 * Shows an address string as bold body text in the inverted primary colour. The caller sets the
 * line range, and any text beyond maxLines ends in an ellipsis.
 */
package app.unitcard.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import dimens.UnitCardDimens
import androidx.compose.material.Text
import app.ui.theme.ThemeColors

@Composable
fun AddressesText(addresses: String,minLines: Int, maxLines: Int,modifier: Modifier=Modifier) {
    // When minLines equals maxLines the line count is fixed, as the address field uses with 1 and
    // 1 on tablets or 2 and 2 on phones.
    Text(
        text = addresses,
        modifier = modifier,
        color = ThemeColors.current.textPrimaryInverted,
        fontSize = UnitCardDimens.bodyFontSize(),
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines, minLines = minLines
    )
}
