/*
 * Renders one track event as a card row and holds the helpers that choose its icon, title and
 * detail values. EventCard decides the event's EventType once, gets the icon from iconRes and,
 * when clickable, a bold title from textRes. It then shows either the event's own text or labelled
 * detail lines, depending on the type. Those lines draw on formatTime, formatDuration and
 * speedUnitRes. iconRes, triggerIconRes and textRes throw when the type or trigger cannot be
 * matched, so composing a card for such an event fails.
 */
package app.trackevents

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import spacing.HorizontalDivider
import app.eventlist.EventStyles
import app.events.EventType
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import app.model.UnitModel
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UnitEvent
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * The card is clickable only when onClick is given, and the bold title is shown only then too.
 * maxLines limits just the free text of registered events; the labelled lines of other types are
 * not limited. A null serverTime or unitModel falls back to the device time zone and to the km/h
 * label.
 */
@Composable
@Suppress("LongMethod")
fun EventCard(
        event: EventItem,
        unitModel: UnitModel?,
        serverTime: ServerTime?,
        maxLines: Int = Int.MAX_VALUE,
        onClick: ((UnitEvent) -> Unit)? = null
) {
    // A type that fromValue cannot resolve gives null, but iconRes below throws for the same input
    // first, so the detail branches only ever see one of the known types.
    val eventType: EventType? = EventType.fromValue(event.unitEvent.type)
    Row(
            modifier =
                    Modifier.fillMaxWidth()
                            .background(ThemeColors.colors.surface)
                            .clickable(onClick != null) {
                                onClick?.invoke(event.unitEvent)
                            }
                            .padding(Dimens.horizontalPadding, Dimens.verticalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
    ) {
        // A null contentDescription marks the icon as decorative; the title or text beside it
        // carries the meaning.
        Image(
                painter = painterResource(id = iconRes(event.unitEvent)),
                contentDescription = null
        )
        HorizontalDivider(
                width = Dimens.dividerThickness
        )
        Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            // Cards without a handler skip the title, so they start directly with the detail
            // lines.
            if (onClick != null) {
                Text(
                        text = stringResource(id = textRes(event.unitEvent)),
                        color = ThemeColors.colors.onSurface,
                        fontSize = Dimens.textSize,
                        fontWeight = FontWeight.Bold,
                        lineHeight = TextUnit.Unspecified
                )
            }
            val textStyle = Typography.bodyStyle
            val contentColor = ThemeColors.colors.onSurfaceVariant
            Column(
                    modifier = Modifier.background(ThemeColors.colors.surface),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
            ) {
                // Registered events show only their stored text, with null shown as empty. Every
                // other type gets a time line, type-specific lines and a location line.
                if (eventType == EventType.REGISTERED_EVENT) {
                    Text(
                            text = event.unitEvent.text ?: "",
                            color = ThemeColors.colors.onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = maxLines,
                            style = textStyle
                    )
                } else {
                    // Each detail line uses the same pattern: the label in the muted contentColor
                    // with a trailing ": ", then the value in onSurface.
                    Text(
                            buildAnnotatedString {
                                withStyle(style = SpanStyle(color = contentColor)) {
                                    append(stringResource(id = R.string.time) + ": ")
                                }
                                withStyle(style = SpanStyle(color = ThemeColors.colors.onSurface)) {
                                    // The server's time zone is used when known; otherwise
                                    // formatTime keeps the formatter's default zone.
                                    append(formatTime(event.unitEvent, serverTime?.timeZone))
                                }
                            },
                            style = textStyle
                    )
                    val sensorName: String? = event.unitEvent.sensorName
                    // Fueling and theft share the sensor and volume lines. Both lines are hidden
                    // together when the sensor name is null or empty, even if a formattedValue
                    // exists.
                    if (eventType == EventType.FUELING || eventType == EventType.THEFT) {
                        if (!sensorName.isNullOrEmpty()) {
                            Text(
                                    buildAnnotatedString {
                                        withStyle(style = SpanStyle(color = contentColor)) {
                                            append(stringResource(id = R.string.sensor) + ": ")
                                        }
                                        withStyle(style = SpanStyle(color = ThemeColors.colors.onSurface)) {
                                            append(sensorName)
                                        }
                                    },
                                    style = textStyle
                            )
                            Text(
                                    buildAnnotatedString {
                                        withStyle(style = SpanStyle(color = contentColor)) {
                                            append(stringResource(id = R.string.volume) + ": ")
                                        }
                                        withStyle(style = SpanStyle(color = ThemeColors.colors.onSurface)) {
                                            append(event.unitEvent.formattedValue ?: "")
                                        }
                                    },
                                    style = textStyle
                            )
                        }
                    }
                    if (eventType == EventType.PARKING) {
                        Text(
                                buildAnnotatedString {
                                    withStyle(style = SpanStyle(color = contentColor)) {
                                        append(stringResource(id = R.string.duration) + ": ")
                                    }
                                    withStyle(style = SpanStyle(color = ThemeColors.colors.onSurface)) {
                                        // diffTime is multiplied by 1000 before it is passed to
                                        // formatDuration, which takes milliseconds. For example,
                                        // diffTime 5400 becomes 5,400,000, which is shown with the
                                        // hours-and-minutes pattern as 1 hour 30 minutes.
                                        append(formatDuration(event.unitEvent.diffTime * 1000, LocalContext.current))
                                    }
                                },
                                style = textStyle
                        )
                    }
                    if (eventType == EventType.SPEEDING) {
                        val limit = event.unitEvent.limit
                        Text(
                                buildAnnotatedString {
                                    withStyle(style = SpanStyle(color = contentColor)) {
                                        append(stringResource(id = R.string.speed_limit) + ": ")
                                    }
                                    withStyle(style = SpanStyle(color = ThemeColors.colors.onSurface)) {
                                        // A missing limit is shown as 0 rather than leaving the
                                        // value blank.
                                        append((limit ?: 0).toString())
                                        append(" ")
                                        // A null unitModel falls back to measure system 0, which
                                        // isMetric treats as km/h.
                                        append(stringResource(id = speedUnitRes(unitModel?.measureSystem ?: 0)))
                                    }
                                },
                                style = textStyle
                        )
                        // Only the first space-separated token of the combined value and unit
                        // string is kept, so "15 km/h" yields "15". The unit is then appended from
                        // measureSystem, as on the limit line. A null string shows 0 below.
                        val speedingValue = event.unitEvent.speedingValueWithMetrics?.split(" ")?.get(0)
                        Text(
                                buildAnnotatedString {
                                    withStyle(style = SpanStyle(color = contentColor)) {
                                        append(stringResource(id = R.string.exceeded_by) + ": ")
                                    }
                                    withStyle(style = SpanStyle(color = ThemeColors.colors.onSurface)) {
                                        append((speedingValue ?: 0).toString())
                                        append(" ")
                                        append(stringResource(id = speedUnitRes(unitModel?.measureSystem ?: 0)))
                                    }
                                },
                                style = textStyle
                        )
                    }
                    Text(
                            buildAnnotatedString {
                                withStyle(style = SpanStyle(color = contentColor)) {
                                    append(stringResource(id = R.string.location) + ": ")
                                }
                                withStyle(style = SpanStyle(color = ThemeColors.colors.onSurface)) {
                                    // The address is appended unchanged.
                                    append(event.unitEvent.address)
                                }
                            },
                            style = textStyle
                    )
                }
            }
        }
    }

    // The ProgressIndicator is emitted after the Row, at the caller's level, whenever a click
    // handler is given.
    if (onClick != null) {
        ProgressIndicator()
    }
}

/**
 * Millisecond sizes of each unit: MIN is 60,000, HOUR is 3,600,000 and DAY is 86,400,000;
 * formatDuration compares against these.
 */
internal const val SEC: Long = 1000
internal const val MIN: Long = SEC * 60
internal const val HOUR: Long = MIN * 60
internal const val DAY: Long = HOUR * 24

/**
 * Picks the largest unit that fits and truncates the rest. It shows seconds alone, minutes alone,
 * hours plus leftover minutes, or days plus leftover hours. So seconds are dropped from 1 minute
 * up and minutes from 1 day up. For example, 90,061,000 ms gives days 1 and hours 25 − 24 = 1.
 */
@Composable
@SuppressLint("StringFormatInvalid")
fun formatDuration(milliseconds: Long, context: Context): String {
    // The sign is taken before the absolute value is used and is prefixed to the format pattern
    // itself. So -150,000 ms prints "-" followed by the minutes string built for 2.
    val sign = if (milliseconds < 0) "-" else ""
    var millisecondsTemp = milliseconds

    if (millisecondsTemp < 0) {
        millisecondsTemp = -millisecondsTemp
    }
    val result: String
    when {
        // Below one minute only whole seconds show: 59,999 ms gives 59.
        millisecondsTemp < MIN -> {
            val seconds = millisecondsTemp / SEC
            result = String.format(
                sign + context.getString(R.string.events_interval_seconds),
                ViewUtils.formatNumber(seconds)
            )
        }
        // Whole minutes only; 150,000 ms gives 2, and the 30 remaining seconds are dropped.
        millisecondsTemp < HOUR -> {
            val minutes = millisecondsTemp / MIN
            result = String.format(
                sign + context.getString(R.string.events_interval_minutes),
                ViewUtils.formatNumber(minutes)
            )

        }
        // From one hour up to just under a day: 5,400,000 ms gives hours 1 and minutes 90 − 60 =
        // 30.
        millisecondsTemp < DAY -> {
            val hours = millisecondsTemp / HOUR
            // Subtracting hours * 60 from the total minutes leaves only the minutes past the last
            // full hour.
            val minutes = millisecondsTemp / MIN - hours * 60
            result = String.format(
                sign + context.getString(R.string.events_interval_hours_minutes),
                NumberFormat.getInstance(Locale.getDefault()).format(hours),
                ViewUtils.formatNumber(minutes)
            )
        }
        else -> {
            // Days
            val days = millisecondsTemp / DAY
            // Total hours minus days * 24 leaves only the hours past the last full day.
            val hours = millisecondsTemp / HOUR - days * 24
            result = String.format(
                sign + context.getString(R.string.events_interval_days_hours),
                NumberFormat.getInstance(Locale.getDefault()).format(days),
                ViewUtils.formatNumber(hours)
            )
        }
    }
    return result
}

/**
 * Formats the event start as day, short month name, year and 24-hour time with seconds, using
 * month names from the default locale. A new SimpleDateFormat is built on each call, so no
 * formatter instance is shared between calls.
 */
fun formatTime(unitEvent: UnitEvent, simpleTimeZone: SimpleTimeZone?): String {
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault())
    if (simpleTimeZone != null) simpleDateFormat.timeZone = simpleTimeZone
    // A null start time falls back to 0 ms, the Unix epoch, shown in the chosen zone.
    return simpleDateFormat.format(Date(unitEvent.from?.timeMs ?: 0))
}

/**
 * The four computed event types map to fixed drawables, while registered events get their icon
 * from the trigger type. An unresolvable type throws before any mapping is tried.
 */
fun iconRes(unitEvent: UnitEvent): Int {
    val eventType = EventType.fromValue(unitEvent.type) ?: throw Exception("Unknown event type")
    return when (eventType) {
        EventType.PARKING -> R.drawable.ic_track_map_event_parking
        EventType.FUELING -> R.drawable.ic_track_map_event_fuel_filling
        EventType.SPEEDING -> R.drawable.ic_track_map_event_speedings
        EventType.THEFT -> R.drawable.ic_track_map_event_fuel_drain
        EventType.REGISTERED_EVENT -> {
            // A null trigger string is passed as "" to fromString. If that does not yield a listed
            // trigger, triggerIconRes reaches its else branch and throws.
            triggerIconRes(TriggerType.fromString(unitEvent.triggerType ?: ""))
        }
    }
}

/** The map icon of a registered event by its trigger; a trigger not listed throws. */
fun triggerIconRes(triggerType: TriggerType?): Int = when (triggerType) {
    TriggerType.AVL_TRIGGER_DRIVER -> R.drawable.ic_track_map_reg_event_driver
    TriggerType.AVL_TRIGGER_TRAILER -> R.drawable.ic_track_map_reg_event_trailer
    TriggerType.AVL_TRIGGER_GEOZONE -> R.drawable.ic_track_map_reg_event_geofence
    // The two speed trigger kinds share one icon, as do idling and downtime further down.
    TriggerType.AVL_TRIGGER_SPEED, TriggerType.AVL_TRIGGER_SPEED_GIS -> R.drawable.ic_track_map_reg_event_speed
    TriggerType.AVL_TRIGGER_ALARM -> R.drawable.ic_track_map_reg_event_sos
    TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.drawable.ic_track_map_reg_event_digital_input
    TriggerType.AVL_TRIGGER_MSG_PARAM -> R.drawable.ic_track_map_reg_event_msg_param
    TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.drawable.ic_track_map_reg_event_sensor_value
    TriggerType.AVL_TRIGGER_OUTAGE -> R.drawable.ic_track_map_reg_event_outage
    TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.drawable.ic_track_map_reg_event_rote
    TriggerType.AVL_TRIGGER_SMS -> R.drawable.ic_track_map_reg_event_sms
    TriggerType.AVL_TRIGGER_INTERPOSITION -> R.drawable.ic_track_map_reg_event_interposition
    TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.drawable.ic_track_map_reg_event_messages_counter
    TriggerType.AVL_TRIGGER_ADDRESS -> R.drawable.ic_track_map_reg_event_address
    TriggerType.AVL_TRIGGER_FUEL_FILLING -> R.drawable.ic_track_map_reg_event_fuel_filling
    TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.drawable.ic_track_map_reg_event_fuel_drain
    TriggerType.AVL_TRIGGER_TAG -> R.drawable.ic_track_map_reg_event_passanger_activity
    TriggerType.AVL_TRIGGER_TAG_ALARM -> R.drawable.ic_track_map_reg_event_passanger_sos
    TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.drawable.ic_track_map_reg_event_maintaince
    TriggerType.AVL_TRIGGER_IDLING, TriggerType.AVL_TRIGGER_DOWNTIME -> R.drawable.ic_track_map_reg_event_idling
    else -> throw Exception("Unknown event type")
}

/**
 * Gives the title string shown for clickable cards, using the same type resolution as iconRes.
 * Registered events take their label from EventStyles.triggerLabel.
 */
fun textRes(unitEvent: UnitEvent): Int {
    val eventType = EventType.fromValue(unitEvent.type) ?: throw Exception("Unknown event type")

    return when (eventType) {
        EventType.PARKING -> R.string.event_text_parking
        EventType.FUELING -> R.string.event_text_fueling
        EventType.SPEEDING -> R.string.speeding
        EventType.THEFT -> R.string.event_text_theft
        EventType.REGISTERED_EVENT -> {
            // If fromString returns null, the !! assertion on the next line throws
            // NullPointerException instead of falling back to a default label.
            val triggerType = TriggerType.fromString(unitEvent.triggerType ?: "")
            EventStyles.triggerLabel(triggerType!!)
        }
    }
}

/**
 * Picks the unit label shown after the speed limit and excess values.
 */
@StringRes
private fun speedUnitRes(measureSystem: Int): Int {
    return if (isMetric(measureSystem)) {
        R.string.km_h
    } else {
        R.string.mph
    }
}

/**
 * Only measure systems 0 and 3 count as metric; every other value, including unknown ones, gives
 * the mph label.
 */
private fun isMetric(measureSystem: Int): Boolean {
    return measureSystem == 0 || measureSystem == 3
}
