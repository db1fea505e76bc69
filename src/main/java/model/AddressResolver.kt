package model

import android.content.Context
import app.model.UnitModel

/**
 * The distance unit a unit's address is told in ("km", or "mi" for a unit measured in miles), as
 * the card's address lookup asks for it.
 */
object AddressResolver {
    fun resolve(unit: UnitModel, context: Context): String =
        if ((unit.userMeasureSystem ?: unit.measureSystem ?: 0) == 1) "mi" else "km"
}
