/*
 * Shows an app bar title in bold; its 20 dp size is converted to sp through LocalDensity, so the
 * text ignores the user's font scale, while the 24 sp line height still follows it.
 */
package app.ui.appbar

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AppBarTitle(modifier: Modifier = Modifier, title: String) {
    Text(
        text = title,
        modifier = modifier,
        fontSize = with(LocalDensity.current) { 20.dp.toSp() },
        fontWeight = FontWeight.Bold,
        lineHeight = 24.sp,
    )
}
