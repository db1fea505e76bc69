/*
 * Calls VideoRepository.recordVideo for one unit. withParams stores the tag, quality, latitude,
 * longitude and resolution, and run forwards them with the session's mapStyle, returning Unit via
 * right.
 */
package app.usecases

import app.data.AppPreferences
import app.data.VideoRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class SaveVideoSettingsTask (
    private val videoRepository: VideoRepository,
    private val sessionRepository: AppPreferences

) : UseCase<Any>() {
    /**
     * Every field is nullable and unwrapped with !! in run. Arguments are evaluated left to right,
     * so when nothing is set, the unitId unwrap throws first.
     */
    private var tag: String? = null
    private var unitId: Long? = null
    private var quality: Int? = null
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var resolution: Int? = null

    override suspend fun run(): Either<ApiError, Any> {
        videoRepository.recordVideo(
            unitId!!, tag!!, quality!!, latitude!!, longitude!!, resolution!!, sessionRepository.mapStyle
        )
        return right(Unit)
    }

    fun withParams(
        unitId: Long,
        tag: String,
        quality: Int,
        latitude: Double,
        longitude: Double,
        resolution: Int
    ): SaveVideoSettingsTask {
        this.unitId = unitId
        this.tag = tag
        this.quality = quality
        this.latitude = latitude
        this.longitude = longitude
        this.resolution = resolution
        return this
    }
}
