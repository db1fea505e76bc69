/*
 * Tells DiffUtil how an old and a new unit list differ, so the adapter rebinds only the rows that
 * changed. Rows are matched by unit id, and matched rows are compared by their raw fields and by
 * the text IndicatorFormatter produces for them.
 */
package app.units3

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import app.model.UnitModel
import common.IndicatorFormatter

class UnitDiffCallback(
    private val context: Context,
    private val oldUnitList: List<UnitModel>,
    private val newUnitList: List<UnitModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldUnitList.size

    override fun getNewListSize(): Int = newUnitList.size

    /**
     * Identity is the id alone, so a unit that keeps its id but changes its name is a content
     * change rather than a removal and insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldUnitList[oldItemPosition].id == newUnitList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldUnit = oldUnitList[oldItemPosition]
        val newUnit = newUnitList[newItemPosition]
        // Two placeholder units are always treated as having the same content
        if (IndicatorFormatter.isPlaceholder(oldUnit) && IndicatorFormatter.isPlaceholder(newUnit)) {
            return true
        }
        // Status, last message, speed, position and time are compared as formatted strings, so a
        // raw change that yields the same text does not rebind the row.
        return oldUnit.name == newUnit.name &&
                oldUnit.iconUrl == newUnit.iconUrl &&
                oldUnit.model == newUnit.model &&
                oldUnit.description == newUnit.description &&
                oldUnit.geoPoint?.latitude == newUnit.geoPoint?.latitude &&
                oldUnit.geoPoint?.longitude == newUnit.geoPoint?.longitude &&
                IndicatorFormatter.formatStatus(oldUnit) == IndicatorFormatter.formatStatus(newUnit) &&
                IndicatorFormatter.formatLastMessage(oldUnit, context) == IndicatorFormatter.formatLastMessage(newUnit, context) &&
                IndicatorFormatter.formatSpeed(oldUnit) == IndicatorFormatter.formatSpeed(newUnit) &&
                IndicatorFormatter.formatPosition(oldUnit, context) == IndicatorFormatter.formatPosition(newUnit, context) &&
                IndicatorFormatter.formatTime(oldUnit, context) == IndicatorFormatter.formatTime(newUnit, context) &&
                oldUnit.sensorList?.items == newUnit.sensorList?.items
    }
}
