/*
 * Presenter contract for a video-streams screen: unit position, opening files, loading locations,
 * analytics, and stream visibility settings keyed by unit id and file timestamp.
 */
package app.videofiles

import app.model.UnitModel
import app.model.VideoFilesModel
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import app.mvp.MvpPresenter

interface VideoStreamsPresenter : MvpPresenter<VideoStreamsView> {
    fun updatePosition(unitId: Long)
    fun navigateToFiles(videoFilesModel: VideoFilesModel, unit: UnitModel, active: Boolean, selectedIndex: Int, restored: Boolean)
    fun loadLocations(unitId: Long, from: Long, to: Long)
    fun saveStreamSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings)
    /**
     * showSheet defaults to false and is passed through to the view's showStreamsSettings.
     */
    fun getVisibilitySettings(unitId: Long, fileTimestamp: String, showSheet: Boolean = false)
    fun trackEvent(name: String)
}
