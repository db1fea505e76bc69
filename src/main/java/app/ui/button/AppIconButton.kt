/*
 * Draws a circular, flat icon button in theme colours. Its size sets both width and height. The
 * padding is zero, so the icon fills the circle, and the button has no shadow in any state.
 */
package app.ui.button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

@Composable
fun AppIconButton(
    @DrawableRes iconRes: Int,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: Dp = Dimens.iconSize,
    iconColor: Color = ThemeColors.current.iconColor,
    backgroundColor: Color = ThemeColors.current.backgroundColor,
    onClick: () -> Unit,
) {
    // The click is wrapped in a new lambda that calls whatever onClick this composition received.
    Button(
        onClick = { onClick() },
        modifier = modifier.size(size),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor,
            contentColor = iconColor,
            disabledContentColor = ThemeColors.current.disabledIconColor,
            disabledBackgroundColor = Color.Transparent
        ),
        elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
        contentPadding = PaddingValues(0.dp),
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = null
        )
    }
}
