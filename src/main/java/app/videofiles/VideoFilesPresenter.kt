/*
 * Presenter contract for a video-files view, told when the unit id changes.
 */
package app.videofiles

import app.mvp.MvpPresenter

interface VideoFilesPresenter : MvpPresenter<VideoFilesView2> {
    fun onUnitIdChanged(unitId: Long)
}
