package app.videofiles

import app.event.EventSubscriber
import app.ui2.SubscriptionPresenter
import usecase.GetVideoUnitForMapUseCase
import mappers.toGeoPoint
import mappers.toUnitModel
import app.session.SessionLocal
import app.usecases.GetPositionUseCase

class VideoUnitPresenter(
    private val getVideoUnitForMap: GetVideoUnitForMapUseCase,
    private val sessionLocal: SessionLocal,
    private val getPositionForFiles: GetPositionUseCase,
    private val subscriber: EventSubscriber
) : SubscriptionPresenter<VideoFilesView2>(
    subscriber
), VideoFilesPresenter {
    /**
     * The unit is shown only when the map unit exists and a position was found for l. Otherwise
     * the view is left unchanged.
     */
    override fun onUnitIdChanged(l: Long) {
        val unit =
            getVideoUnitForMap()?.toUnitModel()?.apply {
                position = getPositionForFiles(l)?.toGeoPoint()
            }
        if (unit == null || unit.position == null) return
        withView {
            it.showUnit(unit)
        }
    }

}
