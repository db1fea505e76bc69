/*
 * Declares video stream state. Connection and stream flags are read-only, while setters adjust
 * quality, bitrate, resolution, frame rate, audio and buffering. UnitStreamsSettings per id can be
 * read, put or saved.
 */
package app.data

import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

interface VideoStreamSettingsStore {

    val streamUrl: String
    val isVideoEnabled: Boolean
    val streamStates: Map<Long, Boolean>
    val isConnected: Boolean
    val isMuted: Boolean
    var isRecording: Boolean
    fun setShowControls(show: Boolean)


    fun setBitrate(b: Int)
    fun setQuality(q: Int)
    fun setResolution(res: Int)
    fun setFrameRate(fps: Int)
    fun clearStreams()

    /**
     * getUnitStreams and getStreamsSettings both return nullable settings; the latter takes unitId
     * as a String.
     */
    fun getUnitStreams(key: Long): UnitStreamsSettings?
    fun getStreamsSettings(id: Long, unitId: String): UnitStreamsSettings?
    fun putStreamsSettings(id: Long, settings: UnitStreamsSettings)
    /**
     * videoEnabled is passed as a String, not a Boolean.
     */
    fun saveStreamsSettings(id: Long, videoEnabled: String, settings: UnitStreamsSettings)
    fun setAudioEnabled(enabled: Boolean)
    /**
     * setBufferSize takes a parameter named timeoutMs.
     */
    fun setBufferSize(timeoutMs: Int)
    fun disconnect()
}
