package indicators

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import app.ui.theme.ThemeColors
import app.unitcard.styledValueWithMeasure
import app.unitcard.widget.UnitCardWidget
import br.rastreasul.rastreasul.R

/** How long the current motion or parking has lasted ([value] in seconds). */
object DurationIndicatorWidget {
    @Composable
    fun Content(value: Long, modifier: Modifier = Modifier) {
        UnitCardWidget(
            icon = painterResource(R.drawable.ic_track_marker_off_time),
            text = AnnotatedString(formatDuration(value)),
            backgroundColor = ThemeColors.current.widgetBackground,
            modifier = modifier,
            contentColor = ThemeColors.current.iconTint,
        )
    }
}

/** Seconds as hours and minutes, such as "2 h 05 min"; under an hour only the minutes. */
private fun formatDuration(seconds: Long): String {
    val hours = seconds / 3600
    val minutes = (seconds % 3600) / 60
    return if (hours > 0) String.format("%d h %02d min", hours, minutes) else "$minutes min"
}
