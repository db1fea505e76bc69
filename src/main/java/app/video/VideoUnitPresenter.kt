/*
 * Handles timeline events for a unit's video and reaches the TimelineListener through runOnView.
 * Visibility is saved per camera in the session's stream settings. A chosen clip is saved and its
 * outcome goes to the view and to analytics. A seek looks up the unit's position off the main
 * thread.
 */
package app.video

import app.event.EventSubscriber
import app.mapper.toGeoPoint
import app.mapper.toUnitModel
import app.usecases.GetPositionUseCase
import app.usecases.SaveVideoSettingsTask
import app.session.SessionLocal
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetVideoUnitForMapUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoUnitPresenter constructor(
	private var getVideoUnitForMap: GetVideoUnitForMapUseCase,
	private val sessionLocal: SessionLocal,
	private val subscriber: EventSubscriber,
	private val getPositionForPlayback: GetPositionUseCase,
	private val savePlayback: SaveVideoSettingsTask,
	private val analyticsPostEvent: AnalyticsPostEvent,
) : SubscriptionPresenter<TimelineListener>(subscriber), TimelinePresenter {

	override fun onPositionChanged(position: Long) {
		// nothing
	}

	override fun onTimelineChanged(visible: Boolean, unitId: Long, cameraId: Int) {
		// With no settings for the unit nothing is saved, and with an unknown camera id the
		// settings are saved back unchanged.
		val streams = sessionLocal.getStreamsSettings(unitId)
		val camera = streams?.camerasList?.find { it.id == cameraId }
		camera?.mapOnFullScreenVisible = visible
		if (streams != null) {
			sessionLocal.saveStreamSettings(unitId, streams)
		}
	}

	override fun onVideoSelected(
		unitId: Long,
		channel: Int,
		tag: String,
		latitude: Double?,
		longitude: Double?,
		zoom: Int?,
	) {
		// If any of the three map values is null, nothing is saved, the view is untouched and no
		// analytics event is sent.
		if (longitude == null || zoom == null || latitude == null) {
			return
		}
		savePlayback.withParams(unitId, tag, channel, latitude, longitude, zoom)
			.execute {
				// The first branch is the failure case: the screen's showContent tells that the clip
				// could not be saved, its showEmpty that the files are being saved.
				it.fold({
					runOnView { view -> view.showContent() }
					postSaveAnalytics(false)
				}, {
					runOnView { view -> view.showEmpty() }
					postSaveAnalytics(true)
				})
			}
	}

	private fun postSaveAnalytics(isSaved: Boolean) {
		// The outcome travels as the string "true" or "false", and the empty callback discards the
		// posting result.
		analyticsPostEvent(AnalyticsEvent(
			"video_playback_save_file",
			"is_video_playback_file_saved",
			isSaved.toString()
		)).execute { }
	}

	override fun onSeekTo(position: Long) {
		// The unit's position at the playback time; if none is found, the view is not updated.
		val unitModel = getVideoUnitForMap.getUnit()?.toUnitModel() ?: return
		scope.launch {
			unitModel.location = withContext(Dispatchers.IO) {
				// runCatching turns a failed lookup into null, so an error acts like no position
				// and skips the view update.
				runCatching { getPositionForPlayback.getPosition(unitModel.id, position) }.getOrNull()
			}?.toGeoPoint()
			if (unitModel.location != null) {
				runOnView { view -> view.setUnit(unitModel) }
			}
		}
	}
}
