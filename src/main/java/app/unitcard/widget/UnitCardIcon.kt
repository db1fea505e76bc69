/*
 * Draws one centered icon inside a full-width box with the theme's icon padding. When an icon
 * string is given, it is loaded through IconImage as a URL. Otherwise a bundled default drawable
 * from UnitCardIcons is shown, sized by UnitCardDimens.iconSize() in dp.
 */
package app.unitcard.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ui.icon.IconImage
import app.ui.theme.Dimens
import dimens.UnitCardDimens
import app.unitcard.UnitCardIcons

@Composable
fun unitCardIcon(
    icon: String? = null,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                Dimens.iconPadding
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The fallback Image after the elvis is drawn when icon is null.
        icon?.let {
            // IconImage gets the numeric size from UnitCardDimens, while its modifier fixes the
            // drawn area at 36 by 36 dp.
            IconImage(
                iconUrl = it,
                size = UnitCardDimens.iconSize(),
                modifier = Modifier
                    .width(36.dp)
                    .height(36.dp)
            )
        } ?: Image(
            painter = painterResource(UnitCardIcons.defaultIcon()),
            contentDescription = "",
            modifier = Modifier
                .size(UnitCardDimens.iconSize().dp)
        )
    }
}
