package app.ui.icon

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.theme.ThemeColors
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.support.views.IconImageView

/**
 * A unit's icon from its url (a path is taken on the server), size dp square, with the unit
 * placeholder until it loads; greyed out with colorFilter, on a surface circle with showBackground,
 * and clipped round with isRounded.
 */
@Composable
fun IconImage(
    iconUrl: String,
    size: Int = 40,
    colorFilter: Boolean = false,
    showBackground: Boolean = false,
    isRounded: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val sizePx = with(LocalDensity.current) { size.dp.roundToPx() }
    var modifier = modifier.size(size.dp)
    if (isRounded || showBackground) modifier = modifier.clip(CircleShape)
    if (showBackground) modifier = modifier.background(ThemeColors.current.surface)
    AndroidView(
        factory = { IconImageView(it) },
        modifier = modifier,
        update = { view ->
            view.loadIcon(iconUrl, R.drawable.ic_car_default, sizePx)
            view.colorFilter = if (colorFilter) ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) else null
        }
    )
}
