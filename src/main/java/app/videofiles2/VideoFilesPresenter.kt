/*
 * Declares the presenter calls for loading a unit's files and deleting selected ones.
 */
package app.videofiles2

import app.model.UnitModel
import app.model.VideoFile
import app.mvp.MvpPresenter

interface VideoFilesPresenter : MvpPresenter<VideoFilesView2> {

    fun showUnitFiles(unitModel: UnitModel, list: List<VideoFile>?)
    fun requestDeleteSelected(list: List<VideoFile>)
}
