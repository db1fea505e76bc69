/*
 * Presenter calls that change camera map visibility and react to settings.
 */
package app.streaming

import app.mvp.MvpPresenter

interface VideoMapContract : MvpPresenter<VideoMapView2> {
    fun updateCameraVisibility(isVisibleOnMap: Boolean, unitId: Long, cameraId: Int)
    fun onUnitSettingsUpdated(unitId: Long)
}
