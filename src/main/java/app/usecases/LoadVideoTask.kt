/*
 * Lists one unit's video files between a start and end time. withParams stores the three values,
 * and run passes them with the session's mapStyle to VideoRepository.getVideoFiles and returns the
 * list via right.
 */
package app.usecases

import app.data.AppPreferences
import app.data.UnitRepository
import app.data.VideoRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.video.VideoFilesDomain

class LoadVideoTask (
    private val videoRepository: VideoRepository,
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppPreferences
) : UseCase<List<VideoFilesDomain>>() {
    /**
     * All three are null until withParams runs, and run unwraps each with !!, so running
     * unconfigured throws NullPointerException.
     */
    private var unitId: Long? = null
    private var startTime: Long? = null
    private var endTime: Long? = null

    override suspend fun run(): Either<ApiError, List<VideoFilesDomain>> {
        val videoFilesList = videoRepository.getVideoFiles(unitId!!, startTime!!, endTime!!, sessionRepository.mapStyle)
        return right(videoFilesList)
    }

    fun withParams(unitId: Long, startTime: Long, endTime: Long): LoadVideoTask {
        this.unitId = unitId
        this.startTime = startTime
        this.endTime = endTime
        return this
    }
}
