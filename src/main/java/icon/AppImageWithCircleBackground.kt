package icon

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import app.ui.icon.IconImage
import app.ui.theme.ThemeColors

/**
 * A composable function that displays an image or an icon with a circular background.
 *
 * This function creates a circular background container and overlays an image or icon in the center.
 * If a `Painter` is provided, it is displayed as an icon. If a `String` is provided, it is loaded
 * and displayed as an image.
 *
 * @param icon A `Painter` to be displayed as an icon inside the circular background. Defaults to `null`.
 * @param image A `String` image model to be displayed inside the circular background. Defaults to `null`.
 * @param modifier A `Modifier` to customize the layout or appearance of the composable.
 */
@Composable
fun AppImageWithCircleBackground(icon: Painter?=null,image:String?=null, modifier: Modifier = Modifier) {
    // The 50dp corner radius is more than half the 36dp size, so the white background is a full
    // circle under the CircleShape border.
    Box(modifier = modifier
        .border(0.5.dp, ThemeColors.current.imageholder, CircleShape)
        .size(36.dp).background(Color.White, RoundedCornerShape(50.dp)), contentAlignment = Alignment.Center) {
        // Icon and image are independent. When both are given, both draw stacked in the centre.
        // With neither, only the empty circle shows.
        icon?.let {
            Image(icon, contentDescription = "")
        }
        image?.let {
            // The image is 22dp, leaving a margin inside the 36dp circle.
            IconImage(iconUrl = it, size = 22)
        }
    }

}
