/*
 * The repository is a thin adapter over the files API. Each call passes its arguments to the
 * matching API call, in that call's own order, and appends the current session id from
 * SessionLocal. The reply then goes through unwrapResult from the BravaroResultMapper base, whose
 * result is returned or dropped. Only getVideoFiles reshapes data, copying each file's url and
 * tags into domain entities.
 */
package app.video

import app.data.VideoRepository
import app.remote.BravaroResultMapper
import app.session.SessionLocal
import app.video2.VideoFilesApi
import com.jalberix.bravaro.domain.entities.video.VideoFilesDomain

/**
 * The video service of the session's server: stream links (live when no time is given), the
 * files of an interval, their deletion and saving a clip. Requests carry the session id.
 */
class VideoRepositoryImpl(
    private val videoRemote: VideoFilesApi,
    private val sessionLocal: SessionLocal
) : BravaroResultMapper(), VideoRepository {

    /**
     * The share-link call takes unitId, title, id and channel in that order; unitId may be null
     * here.
     */
    override fun getVideoUrl(unitId: Long?, id: Long, channel: Int, title: String): String =
        unwrapResult(videoRemote.createShareLink(unitId, title, id, channel, sessionLocal.sid()))

    /**
     * A tag's manual value becomes true only when the server sends 1. Any other number gives
     * false, and a missing value stays null; for example 0 gives false.
     */
    override fun getVideoFiles(unitId: Long, from: Long, to: Long, type: String): List<VideoFilesDomain> =
        unwrapResult(videoRemote.fetchVideoFiles(type, unitId, from, to, sessionLocal.sid())).map { file ->
            VideoFilesDomain(file.url, file.tags.map { tag ->
                VideoFilesDomain.Tag(
                    tag.name, tag.type, tag.channelNumber, tag.startTime, tag.eventTime,
                    tag.duration, tag.size, tag.manual?.let { it == 1 }, tag.starred
                )
            })
        }

    override fun deleteVideoFiles(names: List<String>, unitId: Long, type: String) {
        unwrapResult(videoRemote.removeFiles(type, names, unitId, sessionLocal.sid()))
    }

    override fun recordVideo(
        unitId: Long,
        name: String,
        channel: Int,
        latitude: Double,
        longitude: Double,
        duration: Int,
        title: String
    ) {
        // The clip's title, file name, channel, position and duration go to the file-settings
        // call, and nothing is returned to the caller.
        unwrapResult(
            videoRemote.updateFileSettings(title, unitId, name, channel, latitude, longitude, duration, sessionLocal.sid())
        )
    }
}
