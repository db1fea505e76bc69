/*
 * Wraps a VideoView in a layout and drives it through a small PlaybackState machine of STOPPED,
 * LOADING, RUNNING and PAUSED. prepareStream loads the URI only while STOPPED and reports the
 * prepared MediaPlayer's duration through a callback. play moves a stopped or paused view through
 * loadStream into startPlayback, which marks the state RUNNING and starts the video. Completion,
 * playback errors and release all return the state to STOPPED, and each of them cancels the shared
 * job. seekTo takes seconds; when the state is STOPPED it first reloads the stored streamLink.
 */
package com.jalberix.bravaro.presentation.support.views.videofiles

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.StreamingViewBinding
import common.hide
import common.show
import extensions.attachPlayer
import kotlinx.coroutines.Deferred
import app.attr.Logger

class VideoFilesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Every public call branches on this value, and init sets it to STOPPED.
     */
    var state: PlaybackState
    var streamLink: String? = null
    /**
     * Set from the VideoView's prepared callback, so it stays null until a prepare has finished
     * and seeks made before that do nothing.
     */
    var mediaPlayer: MediaPlayer? = null
    var binding: StreamingViewBinding
    /**
     * Cancelled whenever playback completes or the player is reset.
     */
    var job: Deferred<Unit>? = null
    var chId: Int? = null

    init {
        binding = StreamingViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.playButton.show()
        binding.progressBar.hide()
        state = PlaybackState.STOPPED
    }

    private fun resetPlaybackViews() {
        binding.progressBar.hide()
        binding.playButtonOverlay.show()
    }

    /**
     * The video is loaded only while STOPPED, but the link is stored in every state for later
     * seeks from STOPPED.
     */
    fun prepareStream(link: String?, onPrepared: (Int) -> Unit, onVideoError: () -> Unit) {
        streamLink = link
        when (state) {
            PlaybackState.STOPPED -> {
                binding.videoView.setVideoURI(Uri.parse(link))
                binding.videoView.setOnPreparedListener {
                    binding.videoView.attachPlayer(it)
                    mediaPlayer = it
                    resetPlaybackViews()
                    mediaPlayer!!.seekTo(1)
                    // MediaPlayer reports its duration in milliseconds.
                    onPrepared(this.mediaPlayer!!.duration)
                }
                binding.videoView.setOnErrorListener { _, _, _ ->
                    Logger.log("Could not play the video $link")
                    onVideoError()
                    // Returning true marks the error as handled, so the VideoView does not go on
                    // to call its completion listener.
                    true
                }
            }
            else -> {}
        }
    }

    fun isVideoPlaying(): Boolean {
        // LOADING also counts as playing, so a stream that is still starting reads as active.
        return binding.videoView.isPlaying || state == PlaybackState.LOADING
    }

    fun pauseVideo() {
        binding.videoView.pause()
        state = PlaybackState.PAUSED
    }

    /**
     * Ignored while LOADING or RUNNING, so a repeated call does not restart the stream.
     */
    fun play(chId: Int, streamLink: String?, onError: (String) -> Unit) {
        when (state) {
            PlaybackState.STOPPED,
            PlaybackState.PAUSED -> loadStream(streamLink, chId, onError)
            else -> {}
        }
    }

    private fun loadStream(link: String?, chId: Int, onError: (String) -> Unit) {
        this.chId = chId
        state = PlaybackState.LOADING
        binding.playButtonOverlay?.show()

        if (state != PlaybackState.STOPPED) {
            streamLink = link
            val videoView = binding.videoView

            videoView.setOnErrorListener { _, what, _ ->
                resetPlayer()
                // The caller receives the MediaPlayer error code as a decimal string.
                onError(what.toString())
                true
            }
            startPlayback(videoView, link!!)
        }
    }

    private fun startPlayback(view: VideoView, link: String) {
        resetPlaybackViews()
        state = PlaybackState.RUNNING
        view.start()
        // After completion the state is STOPPED, so the next play or seekTo reloads from
        // streamLink.
        view.setOnCompletionListener {
            state = PlaybackState.STOPPED
            job?.cancel()
        }
    }

    /**
     * Clears streamLink, so prepareStream has to set it again before a seek from STOPPED can load
     * anything.
     */
    private fun resetPlayer() {
        binding.videoView.stopPlayback()
        binding.playButtonOverlay.hide()
        binding.progressBar.hide()
        streamLink = null
        state = PlaybackState.STOPPED
        job?.cancel()
    }

    /**
     * position is in seconds: 90 becomes 90000 ms. From STOPPED the stream is reloaded and
     * onSeekComplete fires once the seek lands. From PAUSED or RUNNING the stored player seeks and
     * onSeekComplete is not called. LOADING is ignored.
     */
    fun seekTo(position: Int, onSeekComplete: () -> Unit) {
        try {
            when (state) {
                PlaybackState.STOPPED -> {
                    binding.videoView.setVideoURI(Uri.parse(streamLink))
                    binding.videoView.setOnPreparedListener {
                        binding.videoView.attachPlayer(it)
                        mediaPlayer = it
                        resetPlaybackViews()
                        mediaPlayer!!.seekTo(position*1000)
                        mediaPlayer!!.setOnSeekCompleteListener {
                            onSeekComplete()
                        }
                    }
                }
                PlaybackState.PAUSED -> {
                    mediaPlayer?.seekTo(position*1000)
                }
                PlaybackState.RUNNING -> {
                    mediaPlayer?.seekTo(position*1000)
                }
                else -> {}
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException thrown by the player is printed and swallowed, leaving the
            // state unchanged.
            e.printStackTrace()
        }
    }

    fun release() {
        // Removing the error listener first means the callbacks passed to prepareStream or play
        // are not reached after release.
        binding.videoView.setOnErrorListener(null)
        binding.videoView.setVideoURI(null)
        resetPlayer()
    }

    fun setStreamName(title: String) {
        binding.title.text = title
    }

    enum class PlaybackState() {
        RUNNING,
        STOPPED,
        LOADING,
        PAUSED
    }
}
