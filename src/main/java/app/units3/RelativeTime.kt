/*
 * Turns the gap between two epoch-millisecond times into a localized "ago" phrase in seconds,
 * minutes, hours or days, chosen by fixed thresholds. It also maps an age in milliseconds to one
 * of four badge color resources.
 */
package app.units3

import android.content.Context
import br.rastreasul.rastreasul.R
import app.util.formatNumber

fun formatTimeAgo(
    context: Context?,
    currentTimeMillis: Long,
    createdAtMillis: Long,
): String {
    if (context != null) {
        val resources = context.resources
        // Clamped so that a creation time in the future reads as zero seconds rather than a
        // negative count.
        val diff = (currentTimeMillis - createdAtMillis).coerceAtLeast(0L)
        return when {
            diff < 60_000L -> {
                val seconds = (diff / 1_000L).formatNumber()
                String.format(resources.getString(R.string.events_interval_seconds), seconds)
            }
            diff < 3_600_000L -> {
                val minutes = (diff / 60_000L).formatNumber()
                String.format(resources.getString(R.string.events_interval_minutes), minutes)
            }
            // Integer division truncates: 14_340_000 ms (3 h 59 min) falls in this branch and
            // shows 3 hours.
            diff < 86_400_000L -> {
                val hours = (diff / 3_600_000L).formatNumber()
                String.format(resources.getString(R.string.hours_ago), hours)
            }
            else -> {
                val days = (diff / 86_400_000L).formatNumber()
                String.format(resources.getString(R.string.days_ago), days)
            }
        }
    }
    return ""
}

fun badgeColorForAge(diff: Long): Int {
    return when {
        // Bounds are inclusive: exactly 300_000 ms is success and 300_001 is warning; negative
        // ages also land here.
        diff <= 300_000L   -> R.color.surface_success_badge
        diff <= 3_600_000L -> R.color.surface_warning_badge
        diff <= 86_400_000L -> R.color.surface_critical_badge
        else                -> R.color.surface_neutral_badge
    }
}
