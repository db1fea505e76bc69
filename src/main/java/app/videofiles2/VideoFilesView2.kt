/*
 * Declares the callbacks the presenter uses to show files and deletion progress.
 */
package app.videofiles2

import app.model.VideoFile
import app.ui2.NetworkStateView

interface VideoFilesView2 : NetworkStateView {

    fun setFiles(list: List<VideoFile>?)

    fun setDeleteProgressVisible(visible: Boolean)
}
