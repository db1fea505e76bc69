/*
 * View contract for the streams screen: shows a unit, plus stream settings with a showSheet flag.
 */
package app.videofiles

import app.model.UnitModel
import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

interface VideoStreamsView : NetworkStateView {
    fun showUnit(unit: UnitModel)
    fun showStreamsSettings(settings: UnitStreamsSettings, showSheet: Boolean)
}
