/*
 * Plays a live stream full screen, fetching a link for a unit and channel and showing a progress
 * indicator until the VideoView is prepared. loadStreamLink asks GetVideoStreamUseCase for a link.
 * A failure stops playback at once and is reported, while a link goes to startStream, which
 * installs the prepared and error listeners. A player error stops the stream and requests a new
 * link with the same ids. stopPlayback is the single teardown path and resets the state that the
 * asynchronous callbacks consult.
 */
package com.jalberix.bravaro.presentation.support.views.streaming

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.App
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import app.usecase.AnalyticsPostEvent
import databinding.StreamingViewFullScreenBinding
import app.utils.ViewUtils
import extensions.attachPlayer
import app.error.ApiError
import app.result.Either
import app.usecases.GetVideoStreamUseCase
import javax.inject.Inject

class StreamingViewFullScreen @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val component by lazy {
        App.get(context).appComponent().viewComponentBuilder().build()
    }

    var binding: StreamingViewFullScreenBinding

    @Inject
    lateinit var getStreamLinkFromDevice: GetVideoStreamUseCase

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEvent

    /**
     * Only startStream and stopPlayback write it.
     */
    var streamLink: String? = null
        private set
    /**
     * Last channel id requested; stopPlayback does not clear it.
     */
    var chId: Int? = null
    var state: FullScreenViewState = FullScreenViewState.STOPPED

    enum class FullScreenViewState {
        RUNNING, STOPPED, LOADING
    }

    init {
        binding = StreamingViewFullScreenBinding.inflate(LayoutInflater.from(context), this, true)
        component.inject(this)
    }

    /**
     * Starts the player before hiding the progress indicator and marking RUNNING.
     */
    private fun onVideoPrepared(videoView: VideoView, it: MediaPlayer) {
        videoView.attachPlayer(it)
        videoView.start()
        setProgressVisible(false)
        state = FullScreenViewState.RUNNING
    }

    /**
     * Reloads whatever state the view was in, whereas the inline view reports errors for streams
     * that never started. Returning true tells VideoView the error is handled. Both ids must be
     * non-null, or the !! throws.
     */
    private fun onVideoError(unitId: Long?, streamingChannelId: Int?, onError: ((String) -> Unit)): Boolean {
        stopPlayback()
        loadStreamLink(unitId!!, streamingChannelId!!, onError)
        return true
    }

    private fun setProgressVisible(progressVisible: Boolean) {
        if (progressVisible) ViewUtils.show(binding.progress) else ViewUtils.hide(binding.progress)
    }

    /**
     * There is no retry here: a single failed request stops playback and reports the error.
     */
    fun loadStreamLink(unitId: Long, streamingChannelId: Int, onError: (String) -> Unit) {
        chId = streamingChannelId
        state = FullScreenViewState.LOADING
        setProgressVisible(true)

        getStreamLinkFromDevice.withDefaults(unitId = unitId, channelId = streamingChannelId).execute {
            it.fold(
                {
                    stopPlayback()
                    onError.invoke(context.getString(R.string.live_stream_is_not_available))
                    analyticsPostEvent(
                        AnalyticsEvent(
                            "video_stream",
                            "is_video_stream_started",
                            false.toString()
                        )
                    ).execute(FullScreenEmptyErrorCallback)
                },

                    {
                        // Skips a link that arrives after stopPlayback, so a stopped view stays
                        // stopped.
                        if (state != FullScreenViewState.STOPPED) {
                            startStream(it, unitId, streamingChannelId, onError)
                            analyticsPostEvent(
                                AnalyticsEvent(
                                    "video_stream",
                                    "is_video_stream_started",
                                    true.toString()
                                )
                            ).execute(FullScreenEmptyResultCallback)
                        }
                    })
        }
    }

    fun isStopped(): Boolean {
        return state == FullScreenViewState.STOPPED
    }

    /**
     * Does not change state itself. Called from loadStreamLink, the view stays LOADING until
     * prepared; called directly on a stopped view, it stays STOPPED until the prepared listener
     * runs.
     */
    fun startStream(streamLink: String, unitId: Long?, streamingChannelId: Int?, onError: ((String) -> Unit)) {
        this.streamLink = streamLink
        val videoView = binding.videoView
        videoView.setVideoURI(Uri.parse(streamLink))
        videoView.setOnPreparedListener {
            onVideoPrepared(videoView, it)
        }
        videoView.setOnErrorListener { _, _, _ -> onVideoError(unitId, streamingChannelId, onError) }
    }

    /**
     * The error listener is removed before the URI is reset and the player is stopped, so
     * onVideoError is no longer reachable for the stream being torn down.
     */
    fun stopPlayback() {
        binding.videoView.setOnErrorListener(null)
        binding.videoView.setVideoURI(null)
        binding.videoView.stopPlayback()
        setProgressVisible(false)
        streamLink = null
        state = FullScreenViewState.STOPPED
    }

    /**
     * Analytics results for the failure and success events are discarded.
     */
    private object FullScreenEmptyErrorCallback : Function1<Either<ApiError, Unit>, Unit> {
        override fun invoke(value: Either<ApiError, Unit>) {
            // Result is ignored
        }
    }

    private object FullScreenEmptyResultCallback : Function1<Either<ApiError, Unit>, Unit> {
        override fun invoke(value: Either<ApiError, Unit>) {
            // Result is ignored
        }
    }

}
