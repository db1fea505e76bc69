package common

import android.content.Context
import android.text.format.DateFormat
import app.model.UnitModel
import java.util.Date
import java.util.Locale

/** The texts a unit card shows for a unit's state: drivers, status, last message, speed, place and time. */
object IndicatorFormatter {

    /** The stand-in row shown before the list has loaded (see UnitModel.placeholder). */
    fun isPlaceholder(unit: UnitModel): Boolean = unit.id == 0L && unit.name.isEmpty()

    /** The names of the unit's drivers, joined by ", "; null without drivers. */
    fun format(unit: UnitModel): String? {
        val names = unit.attachedDrivers.orEmpty().mapNotNull { it.name }.filter { it.isNotEmpty() }
        return if (names.isEmpty()) null else names.joinToString(", ")
    }

    fun formatStatus(unit: UnitModel): String? = unit.unitData?.unitConnectionStatus?.toString()

    /** The date and time of the unit's last message (seconds since the epoch). */
    fun formatLastMessage(unit: UnitModel, context: Context): String? {
        val seconds = unit.unitData?.messageTime ?: return null
        return formatDateTime(seconds, context)
    }

    fun formatSpeed(unit: UnitModel): String? = unit.unitData?.position?.speed?.toString()

    fun formatPosition(unit: UnitModel, context: Context): String? {
        val point = unit.position ?: return null
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude)
    }

    /** The date and time of the unit's position (seconds since the epoch). */
    fun formatTime(unit: UnitModel, context: Context): String? {
        val seconds = unit.unitData?.position?.time ?: return null
        return formatDateTime(seconds, context)
    }

    private fun formatDateTime(seconds: Long, context: Context): String {
        val date = Date(seconds * 1000L)
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
    }
}
