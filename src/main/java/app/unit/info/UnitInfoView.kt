package app.unit.info

import app.model.UnitModel
import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.InfoSectionItem

/**
 * The unit info tab as its presenter drives it: the unit with its sections, fresh unit data, the
 * hardware name and the first-time tooltip. The parent screen turns live updates on and off.
 */
interface UnitInfoView : NetworkStateView {
    fun onTrackingChanged(isTracking: Boolean)
    fun showInfo(unitItem: UnitModel?, sections: MutableList<InfoSectionItem>)
    fun updateUnit(unitItem: UnitModel)
    fun showHardware(hw: String)
    fun showInfoTooltip()
}
