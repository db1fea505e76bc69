/*
 * Draws a time label hanging under a short vertical tick: a 1 dp by 12 dp line above a black
 * pill-shaped box. The tick and the pill's border share one color, white on a dark system theme
 * and black on a light one. The label's first string is drawn in the primary text color, and the
 * optional second string follows after a space in the secondary color.
 */
package timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

@Composable
fun TrackPlaybackTime(
    label: Pair<String, String?>,
    modifier: Modifier = Modifier
) {
    val darkTheme = isSystemInDarkTheme()
    // Цвет разделительной линии орпределяется контрастно в зависимости от темы
    val colorEnd =  if (darkTheme) Color.White else Color.Black
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(
                    width = 1.dp,
                    height = 12.dp
                )
                .background(colorEnd)
        )
        // The same 50 dp rounded shape clips the fill and outlines the border, so both follow one
        // outline. Against the 28 dp height the corners are capped at half the height, which gives
        // fully round ends.
        val borderColor: Shape = RoundedCornerShape(50.dp)
        Box(
            modifier = Modifier
                .height(28.dp)
                .clip(borderColor)
                .background(Color.Black)
                .border(1.dp, colorEnd, borderColor),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = ThemeColors.current.primaryText,
                            fontSize = with(LocalDensity.current) { 14.dp.toSp() },
                            fontWeight = FontWeight.Medium
                        )
                    ) {
                        append(label.first)
                    }
                    // With a null second value only the first part is shown, and no trailing space
                    // is added.
                    label.second?.let {
                        withStyle(
                            SpanStyle(
                                color = ThemeColors.current.secondaryText,
                                fontSize = with(LocalDensity.current) { 14.dp.toSp() },
                                fontWeight = FontWeight.Medium
                            )
                        ) {
                            append(" $it")
                        }
                    }
                },
                modifier = Modifier
                    .padding(
                        horizontal = Dimens.horizontalPadding
                    )
                    .wrapContentSize(Alignment.Center)
            )
        }
    }
}
