/*
 * Declares the remote operations on a unit's video files (fetching, updating one file's settings,
 * removing and sharing), each answered as a Result that holds either a value or an error.
 */
package app.video2

import app.remote.Result
import com.jalberix.bravaro.data.repository.video.VideoFilesData

interface VideoFilesApi {
    fun fetchVideoFiles(sid: String, unitId: Long, beginTime: Long, endTime: Long, accessKey: String): Result<List<VideoFilesData>>

    fun updateFileSettings(
        sid: String,
        unitId: Long,
        eventTime: String,
        channelNumber: Int,
        startTime: Double,
        duration: Double,
        flags: Int,
        name: String
    ): Result<Unit>

    fun removeFiles(
        sid: String,
        fileUrls: List<String>,
        unitId: Long,
        removeConfig: String
    ): Result<Unit>

    /**
     * The share link comes back as the Result's String value, and mediaLayoutId may be null.
     */
    fun createShareLink(
        mediaLayoutId: Long?,
        sid: String,
        unitId: Long,
        flags: Int,
        files: String
    ): Result<String>
}
