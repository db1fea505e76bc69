package app.usecase

import app.config.ServerSettings
import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import app.remote2.RemoteApi
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import app.session.SessionLocal
import com.google.gson.Gson
import com.jalberix.bravaro.data.model.VideoTimelineModel
import com.jalberix.bravaro.data.model.item.UnitPropertyData

/**
 * Asks the server for the session's queued item events (avl_evts); when there are any, or when
 * noCache asks for a reload regardless, UNIT_UPDATE is published so that listeners reload units.
 */
class ListenEvents(
    private val itemRemote: RemoteApi,
    private val session: SessionLocal,
    private val eventPublisher: EventPublisher
) : UseCase<Unit>() {

    private var noCache = false
    private var delay = 0L

    /** delay: ms to wait before asking the server. */
    fun listen(noCache: Boolean, delay: Long = 0): ListenEvents {
        this.noCache = noCache
        this.delay = delay
        return this
    }

    /** Runs without a result callback: listeners hear of updates through UNIT_UPDATE. */
    fun executeSilently() = execute()

    override suspend fun run(): Either<ApiError, Unit> {
        if (delay > 0) kotlinx.coroutines.delay(delay)
        val result = itemRemote.getAvlEvents(ServerSettings.baseUrl, session.sid())
        val response = result.value ?: return left(ApiError.NetworkError)
        session.serverTime = response.serverTime
        if (noCache || response.events.isNotEmpty()) eventPublisher.publish(EventType.UNIT_UPDATE)
        // A unit's answer to the video timeline command comes as its "video_timeline" property; the selected unit keeps it.
        response.events.forEach { event ->
            val timeline = event.data?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonObject("prp")?.get("video_timeline")?.asString ?: return@forEach
            val unit = session.getCurrentUnit()?.takeIf { it.id == event.itemId } ?: return@forEach
            unit.property = (unit.property ?: UnitPropertyData()).apply { videoTimeline = Gson().fromJson(timeline, VideoTimelineModel::class.java) }
            eventPublisher.publish(EventType.VIDEO_TIMELINE_UPDATED)
        }
        return right(Unit)
    }
}
