package app.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import br.rastreasul.rastreasul.R
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Texts of a value and its unit. Measure systems 1 and 2 are imperial (ft, mi); any other value,
 * null included, is metric (m, km). Areas come in square meters, lengths in meters.
 */
object TextFormatter {

    private const val KM_PER_MILE = 1.609344
    private const val FEET_PER_METER = 3.28084
    private const val SQUARE_FEET_PER_SQUARE_METER = 10.7639
    private const val SQUARE_METERS_PER_SQUARE_MILE = 2_589_988.11

    private fun isImperial(measure: Int?) = measure == 1 || measure == 2

    private fun number(value: Double) = String.format(Locale.getDefault(), "%.2f", value)

    /**
     * "value unit": the text up to the first space takes primaryStyle, the rest secondaryStyle;
     * a text without a space takes primaryStyle as a whole.
     */
    fun styleText(context: Context, text: String, primaryStyle: Int, secondaryStyle: Int): Spanned {
        val spannable = SpannableString(text)
        val split = text.indexOf(' ').let { if (it < 0) text.length else it }
        spannable.setSpan(TextAppearanceSpan(context, primaryStyle), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (split < text.length) {
            spannable.setSpan(
                TextAppearanceSpan(context, secondaryStyle), split, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /** Square meters as m² below 1 km² and km² above; imperial as ft² below 1 mi² and mi² above. */
    fun formatArea(area: Double?, measure: Int?, context: Context): String {
        val squareMeters = area ?: 0.0
        return if (isImperial(measure)) {
            val squareMiles = squareMeters / SQUARE_METERS_PER_SQUARE_MILE
            if (squareMiles >= 1) context.getString(R.string.area_square_miles, number(squareMiles))
            else context.getString(R.string.area_square_feet, number(squareMeters * SQUARE_FEET_PER_SQUARE_METER))
        } else {
            if (squareMeters >= 1_000_000) context.getString(R.string.area_square_kilometers, number(squareMeters / 1_000_000))
            else context.getString(R.string.area_square_meters, number(squareMeters))
        }
    }

    /** Meters as m below 1 km and km above; imperial as ft below 1 mi and mi above. */
    fun formatPerimeter(perimeter: Double?, measure: Int?, context: Context): String {
        val meters = perimeter ?: 0.0
        return if (isImperial(measure)) {
            val miles = meters / 1000 / KM_PER_MILE
            if (miles >= 1) context.getString(R.string.length_miles, number(miles))
            else context.getString(R.string.length_feet, number(meters * FEET_PER_METER))
        } else {
            if (meters >= 1000) context.getString(R.string.length_kilometers, number(meters / 1000))
            else context.getString(R.string.length_meters, number(meters))
        }
    }

    /** Altitude in whole meters, or in whole feet for an imperial measure system. */
    fun formatAltitude(measureSystem: Int, altitude: Int, context: Context): String =
        if (isImperial(measureSystem)) context.getString(R.string.length_feet, (altitude * FEET_PER_METER).roundToLong().toString())
        else context.getString(R.string.length_meters, altitude.toString())

    /** A metric object's distance (km) for a user of the other system: whole miles. */
    fun toMetric(kilometers: Long): Long = (kilometers / KM_PER_MILE).roundToLong()

    /** An imperial object's distance (mi) for a user of the other system: whole kilometers. */
    fun toImperial(miles: Long): Long = (miles * KM_PER_MILE).roundToLong()
    /**
     * Numbers (digits with their separators) take primaryStyle, words take secondaryStyle:
     * "12.5 km" or "10:45 PM".
     */
    fun formatSecondaryText(context: Context, text: String, primaryStyle: Int, secondaryStyle: Int): Spanned {
        val spannable = SpannableString(text)
        Regex("[0-9][0-9.,:\\u00A0 ]*[0-9]|[0-9]").findAll(text).forEach {
            spannable.setSpan(TextAppearanceSpan(context, primaryStyle), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        Regex("[^0-9.,:\\s]+").findAll(text).forEach {
            spannable.setSpan(TextAppearanceSpan(context, secondaryStyle), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /** A time of day ("10:45", "10:45 PM"): the clock figures primary, AM/PM secondary. */
    fun styleTimeText(context: Context, time: String, primaryStyle: Int, secondaryStyle: Int): Spanned =
        formatSecondaryText(context, time, primaryStyle, secondaryStyle)

    /** "value unit" text styled as styleText: the first word primary, the rest secondary. */
    fun formatText(context: Context, text: String, primaryStyle: Int, secondaryStyle: Int): Spanned =
        styleText(context, text, primaryStyle, secondaryStyle)

    /**
     * A duration in milliseconds as "2 h 15 min" (or "15 min" under an hour), at most maxValue:
     * figures primary, units secondary.
     */
    fun formatDuration(context: Context, duration: Long, primaryStyle: Int, secondaryStyle: Int, maxValue: Long): Spanned {
        val ms = duration.coerceIn(0L, maxValue)
        val hours = ms / 3_600_000L
        val minutes = ms % 3_600_000L / 60_000L
        val text = if (hours > 0) {
            "$hours ${context.getString(R.string.h)} $minutes ${context.getString(R.string.min)}"
        } else {
            "$minutes ${context.getString(R.string.min)}"
        }
        return formatSecondaryText(context, text, primaryStyle, secondaryStyle)
    }
}
