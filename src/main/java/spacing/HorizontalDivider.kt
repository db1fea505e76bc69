package spacing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Empty space of [width] between two items of a row. */
@Composable
fun HorizontalDivider(width: Dp) {
    Spacer(modifier = Modifier.width(width))
}
