/*
 * Asks VideoRepository to delete the named files of one unit, passing the session's mapStyle, and
 * returns Unit via right.
 */
package app.usecases

import app.data.AppPreferences
import app.data.VideoRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class SaveVideoFilesTask (
    private val videoRepository: VideoRepository,
    private val sessionRepository: AppPreferences
) : UseCase<Any>() {
    /**
     * This is lateinit and is read first among run's arguments. Running before withParams
     * therefore fails with UninitializedPropertyAccessException before unitId!! is reached.
     */
    private lateinit var fileNames: List<String>
    private var unitId: Long? = null

    override suspend fun run(): Either<ApiError, Any> {
        videoRepository.deleteVideoFiles(fileNames, unitId!!, sessionRepository.mapStyle)
        return right(Unit)
    }

    fun withParams(fileNames: List<String>, unitId: Long): SaveVideoFilesTask {
        this.fileNames = fileNames
        this.unitId = unitId
        return this
    }
}
