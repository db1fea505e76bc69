/*
 * Drives the video files view. showUnitFiles records the unit and forwards the given list
 * unchanged, and requestDeleteSelected sends the selected files' names to the delete task.
 * showUnitFiles must be called first, because deletion reads the stored unit's id. When the task
 * reports its result, the progress indicator is hidden in either branch. Only the second branch
 * also replaces the view's list with the unselected items.
 */
package app.videofiles2

import app.event.EventSubscriber
import app.model.UnitModel
import app.model.VideoFile
import app.ui2.SubscriptionPresenter
import app.usecases.SaveVideoFilesTask

class VideoFilesPresenterImpl(
    private val subscriber: EventSubscriber,
    private val deleteVideoFile: SaveVideoFilesTask
) : SubscriptionPresenter<VideoFilesView2>(subscriber), VideoFilesPresenter {

    override fun showUnitFiles(unitModel: UnitModel, list: List<VideoFile>?) {
        this.unitModel = unitModel
        runOnView { it.setFiles(list) }
    }

    override fun requestDeleteSelected(videoItems: List<VideoFile>) {
        runOnView { view ->
            view.setDeleteProgressVisible(true)
            val selected = videoItems.filter { it.isSelected }
            val files = selected.flatMap { it.files }
            // Only the part after the last '/' of each path is sent for deletion
            val fileNames = files.map { it.path.split("/").last() }
            deleteVideoFile.withParams(fileNames, unitModel.id)
                .execute { result ->
                    result.fold({
                        view.setDeleteProgressVisible(false)
                    }, {
                        // Selection flags from the original list decide what stays, so items
                        // selected at request time are dropped from the view.
                        val unselected = videoItems.filter { !it.isSelected }
                        view.setFiles(unselected)
                        view.setDeleteProgressVisible(false)
                    })
                }
        }
    }

    /**
     * Reading this before showUnitFiles throws UninitializedPropertyAccessException.
     */
    lateinit var unitModel: UnitModel

}
