/*
 * Both mappers copy the same four fields, so UnitItem and UnitModel yield identically shaped
 * UnitUiModel values.
 */
package track.ui

import app.model.UnitItem
import app.model.UnitModel

internal fun UnitItem.fromUnitSummary() = UnitUiModel(
    id = id,
    name = name,
    trackSpeed = trackSpeed,
    userMeasureSystem = userMeasureSystem
)

internal fun UnitModel.fromUnit() = UnitUiModel(
    id = id,
    name = name,
    trackSpeed = trackSpeed,
    userMeasureSystem = userMeasureSystem
)
