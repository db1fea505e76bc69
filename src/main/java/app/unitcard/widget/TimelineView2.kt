package app.unitcard.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString

/** A sensor's widget on the unit card: its type's icon, if any, and its value text. */
@Composable
fun TimelineView2(
    mainTextIconRes: Painter?,
    mainText: AnnotatedString,
    colorBack: Color,
    modifier: Modifier = Modifier,
) {
    UnitCardWidget(icon = mainTextIconRes, text = mainText, backgroundColor = colorBack, modifier = modifier)
}
