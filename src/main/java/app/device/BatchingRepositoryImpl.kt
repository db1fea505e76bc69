/*
 * Implements VideoStreamSettingsStore with three kinds of storage. Player state sits in plain
 * fields that last as long as the object. Per-unit stream settings go through sessionLocal, and
 * JSON copies of settings go to a private SharedPreferences file under keys built from the user,
 * the unit and a string. Both putStreamsSettings and the private write publish
 * VIDEO_SETTINGS_UPDATED on eventObservable after storing.
 */
package app.device

import analytics2.AnalyticsApi
import android.content.Context
import app.batch.BatchRemote
import app.data.VideoStreamSettingsStore
import app.event.EventPublisher
import app.event.EventType
import app.session.SessionLocal
import app.settings.AppSettingsLocal
import com.google.gson.Gson
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

/**
 * The video player's state (stream, recording, sound, quality) and the units' stream settings,
 * which are kept on the device per unit and per unit and file time.
 */
class BatchingRepositoryImpl(
    private val context: Context,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val batchRemote: BatchRemote,
    private val eventObservable: EventPublisher,
    private val httpClient: AnalyticsApi
) : VideoStreamSettingsStore {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * streamStates hands out this same map, not a copy, so readers see it change, including
     * clearStreams emptying it.
     */
    private val streams = HashMap<Long, Boolean>()

    override var streamUrl: String = ""
        private set
    override var isVideoEnabled: Boolean = true
        private set
    override val streamStates: Map<Long, Boolean>
        get() = streams
    override var isConnected: Boolean = false
        private set
    override var isMuted: Boolean = false
        private set
    override var isRecording: Boolean = false

    private var showControls = true
    private var bitrate = 0
    private var quality = 0
    private var resolution = 0
    private var frameRate = 0
    private var bufferSizeMs = 0

    override fun setShowControls(show: Boolean) {
        showControls = show
    }

    override fun setBitrate(b: Int) {
        bitrate = b
    }

    override fun setQuality(q: Int) {
        quality = q
    }

    override fun setResolution(res: Int) {
        resolution = res
    }

    override fun setFrameRate(fps: Int) {
        frameRate = fps
    }

    override fun clearStreams() {
        streams.clear()
    }

    /** A unit's stream settings are the ones the session keeps, which the full-screen and archive screens change too. */
    override fun getUnitStreams(key: Long): UnitStreamsSettings? = sessionLocal.getStreamsSettings(key)

    override fun getStreamsSettings(id: Long, unitId: String): UnitStreamsSettings? = read(fileKey(id, unitId))

    override fun putStreamsSettings(id: Long, settings: UnitStreamsSettings) {
        sessionLocal.saveStreamSettings(id, settings)
        eventObservable.publish(EventType.VIDEO_SETTINGS_UPDATED)
    }

    override fun saveStreamsSettings(id: Long, videoEnabled: String, settings: UnitStreamsSettings) {
        write(fileKey(id, videoEnabled), settings)
    }

    override fun setAudioEnabled(enabled: Boolean) {
        // Stored inverted: setAudioEnabled(true) leaves isMuted false, and setAudioEnabled(false)
        // sets it true.
        isMuted = !enabled
    }

    override fun setBufferSize(timeoutMs: Int) {
        bufferSizeMs = timeoutMs
    }

    override fun disconnect() {
        isConnected = false
        streamUrl = ""
    }

    /**
     * Prefixes keys with the session's user id, so different users on one device keep separate
     * entries; with user 7 and unit 42 the key is 7_42.
     */
    private fun unitKey(unitId: Long) = "${sessionLocal.userId()}_$unitId"

    /**
     * Appends the string to the unit key: user 7, unit 42 and 1700 give 7_42_1700.
     * getStreamsSettings and saveStreamsSettings both build keys this way, so the same three
     * values reach the same entry.
     */
    private fun fileKey(unitId: Long, fileTime: String) = "${unitKey(unitId)}_$fileTime"

    private fun read(key: String): UnitStreamsSettings? =
        preferences.getString(key, null)?.let { gson.fromJson(it, UnitStreamsSettings::class.java) }

    private fun write(key: String, settings: UnitStreamsSettings) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        preferences.edit().putString(key, gson.toJson(settings)).apply()
        eventObservable.publish(EventType.VIDEO_SETTINGS_UPDATED)
    }

    private companion object {
        const val PREFERENCES = "video_streams_settings"
    }
}
