/*
 * Holds four ready-made row-content lambdas, each showing one fixed label from the string
 * resources today, yesterday, week and month. Each lambda forwards its RowScope receiver to a
 * private object whose render draws a single Text. That Text uses the theme's text colour and the
 * shared text size.
 */
package app.interval

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

object AppIntervalSingletons {
    /**
     * The lambdas have a RowScope receiver type so they can go straight into a Row's content slot;
     * `this` is that receiver.
     */
    val todayItem: @Composable RowScope.() -> Unit = { TodayItem.render(scope = this) }
    val yesterdayItem: @Composable RowScope.() -> Unit = { YesterdayItem.render(scope = this) }
    val weekItem: @Composable RowScope.() -> Unit = { WeekItem.render(scope = this) }
    val monthItem: @Composable RowScope.() -> Unit = { MonthItem.render(scope = this) }

    /**
     * The four private objects are identical except for the string resource they read, so the
     * label is resolved for the current locale at composition time.
     */
    private object TodayItem {
        @Composable
        fun render(scope: RowScope) {
            Text(
                text = androidx.compose.ui.res.stringResource(br.rastreasul.rastreasul.R.string.today),
                color = ThemeColors.current.textColor,
                fontSize = Dimens.textSize
            )
        }
    }

    private object YesterdayItem {
        @Composable
        fun render(scope: RowScope) {
            Text(
                text = androidx.compose.ui.res.stringResource(br.rastreasul.rastreasul.R.string.yesterday),
                color = ThemeColors.current.textColor,
                fontSize = Dimens.textSize
            )
        }
    }

    private object WeekItem {
        @Composable
        fun render(scope: RowScope) {
            Text(
                text = androidx.compose.ui.res.stringResource(br.rastreasul.rastreasul.R.string.week),
                color = ThemeColors.current.textColor,
                fontSize = Dimens.textSize
            )
        }
    }

    private object MonthItem {
        @Composable
        fun render(scope: RowScope) {
            Text(
                text = androidx.compose.ui.res.stringResource(br.rastreasul.rastreasul.R.string.month),
                color = ThemeColors.current.textColor,
                fontSize = Dimens.textSize
            )
        }
    }
}
