/*
 * Declares unit video access: a URL per channel, listing and deleting files over a time range, and
 * requesting a recording at a location.
 */
package app.data

import com.jalberix.bravaro.domain.entities.video.VideoFilesDomain

interface VideoRepository {
    /**
     * unitId is nullable here, unlike in the other methods of this interface.
     */
    fun getVideoUrl(unitId: Long?, id: Long, channel: Int, title: String): String
    fun getVideoFiles(unitId: Long, from: Long, to: Long, type: String): List<VideoFilesDomain>
    fun deleteVideoFiles(names: List<String>, unitId: Long, type: String)
    fun recordVideo(
        unitId: Long,
        name: String,
        channel: Int,
        latitude: Double,
        longitude: Double,
        duration: Int,
        title: String
    )
}
