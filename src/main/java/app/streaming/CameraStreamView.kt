/*
 * A presenter contract tied to VideoMapView: it starts a unit's camera stream in a
 * StreamsFragment, stops all streams and reacts to unit updates.
 */
package app.streaming

import app.model.UnitModel
import app.mvp.MvpPresenter

interface CameraStreamView : MvpPresenter<VideoMapView> {

    fun startStream(
        streamLink: String?,
        unitId: Long,
        streamId: Int,
        streamName: String,
        fragment: StreamsFragment
    )

    fun stopAll()

    fun setUnit(unitModel: UnitModel)

    fun onUnitUpdate(streamId: Long)
}
