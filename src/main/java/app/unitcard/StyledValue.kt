package app.unitcard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/**
 * A value with its measure, such as "60 km/h": the value in bold [valueColor], the measure after the
 * first space in [measureColor].
 */
fun styledValueWithMeasure(text: String, valueColor: Color, measureColor: Color): AnnotatedString {
    val space = text.indexOf(' ')
    val value = if (space < 0) text else text.substring(0, space)
    val measure = if (space < 0) "" else text.substring(space)
    return buildAnnotatedString {
        withStyle(SpanStyle(color = valueColor, fontWeight = FontWeight.Bold)) { append(value) }
        withStyle(SpanStyle(color = measureColor)) { append(measure) }
    }
}
