/*
 * Asks VideoRepository for a video URL for a unit, channel and quality, also passing the session's
 * mapStyle, and returns the URL string via right. The values come from withParams.
 */
package app.usecases

import app.data.AppPreferences
import app.data.VideoRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class GetVideoStreamUseCase(
    private val videoRepository: VideoRepository,
    private val sessionRepository: AppPreferences
) : UseCase<String>() {
    /**
     * unitId may stay null and is passed to getVideoUrl as is. channelId and quality are 0 unless
     * withParams sets them.
     */
    private var unitId: Long? = null
    private var channelId: Long = 0L
    private var quality: Int = 0

    override suspend fun run(): Either<ApiError, String> {
        val videoUrl = videoRepository.getVideoUrl(unitId, channelId, quality, sessionRepository.mapStyle)
        return right(videoUrl)
    }

    fun withParams(unitId: Long? = null, channelId: Long, quality: Int): GetVideoStreamUseCase {
        this.unitId = unitId
        this.channelId = channelId
        this.quality = quality
        return this
    }

    fun withDefaults(unitId: Long, channelId: Int): GetVideoStreamUseCase = withParams(null, unitId, channelId)

    fun getVideoStream(startTime: Long, unitId: Long, channelId: Int): GetVideoStreamUseCase =
        withParams(startTime, unitId, channelId)
}
