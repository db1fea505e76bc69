package extensions

import android.media.MediaPlayer
import android.widget.VideoView

/**
 * Fits the view's height to the prepared player's video at the view's width, now and whenever
 * the video size changes.
 */
fun VideoView.attachPlayer(player: MediaPlayer) {
    fitVideoSize(player.videoWidth, player.videoHeight)
    player.setOnVideoSizeChangedListener { _, width, height -> fitVideoSize(width, height) }
}

private fun VideoView.fitVideoSize(videoWidth: Int, videoHeight: Int) {
    val params = layoutParams ?: return
    if (videoWidth <= 0 || videoHeight <= 0 || width <= 0) return
    params.height = width * videoHeight / videoWidth
    layoutParams = params
}
