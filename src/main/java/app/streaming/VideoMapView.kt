/*
 * A view contract for the video map screen: show a unit, show its stream settings, plus network
 * state.
 */
package app.streaming

import app.model.UnitModel
import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

interface VideoMapView : NetworkStateView {
    fun showUnit(unitModel: UnitModel)
    fun showStreamSettings(unitStreamsSettings: UnitStreamsSettings)
}
