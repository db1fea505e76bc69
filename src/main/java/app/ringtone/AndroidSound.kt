package app.ringtone

import android.content.Context
import android.media.MediaPlayer
import android.media.RingtoneManager
import app.settings3.AlertSound

/**
 * Plays an alert sound as a preview: one player at a time, a new preview stops the last one.
 * NOT_CHOSEN plays nothing.
 */
class AndroidSound(private val context: Context) {

    private var player: MediaPlayer? = null

    fun play(sound: AlertSound) {
        stop()
        if (sound == AlertSound.NOT_CHOSEN) return
        player = try {
            MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.also { it.start() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun stop() {
        player?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
    }

    fun release() {
        stop()
    }
}
