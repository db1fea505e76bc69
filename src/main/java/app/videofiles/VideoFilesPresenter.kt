package app.videofiles

import wn.c_2

interface VideoFilesPresenter : c_2<VideoFilesView2> {
    /**
     * Called with the id of the unit whose files are wanted.
     */
    fun onUnitIdChanged(unitId: Long)
}
