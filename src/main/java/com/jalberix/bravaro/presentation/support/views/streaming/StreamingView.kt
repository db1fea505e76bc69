/*
 * Shows a live video stream for a unit and channel inside an inline view, driving a VideoView
 * through three states. A request to GetVideoStreamUseCase yields either an error, which is
 * retried a bounded number of times, or a link, which is handed to the VideoView; the view becomes
 * RUNNING once the player is prepared. Callers start and stop it through toggleStream or
 * startStream, and call release when done to detach the error listener. Every asynchronous
 * callback checks the state field, so a late result cannot revive a stream that was stopped while
 * its request was pending.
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
import databinding.StreamingViewBinding
import app.utils.ViewUtils
import extensions.attachPlayer
import app.error.ApiError
import app.result.Either
import app.usecases.GetVideoStreamUseCase
import javax.inject.Inject

class StreamingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Built on first access, which happens in init, so the injected fields below are set before
     * any public method runs.
     */
    val component by lazy {
        App.get(context).appComponent().viewComponentBuilder().build()
    }

    @Inject
    lateinit var getStreamLinkFromDevice: GetVideoStreamUseCase

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEvent

    var binding: StreamingViewBinding

    /**
     * Holds the link currently given to the VideoView; it is set on success and cleared to null by
     * stopPlayback.
     */
    var streamLink: String? = null
    /**
     * Counts retries after failed link requests; it is reset to 0 on success, on giving up, and
     * when a failure arrives after the view was stopped.
     */
    private var retryCount = 0
    private val maxRetries = 3
    /**
     * Channel id of the most recent load request; stopPlayback leaves it set.
     */
    var chId: Int? = null
    /**
     * LOADING runs from the request until the player is prepared, RUNNING lasts from then until a
     * stop, and STOPPED applies otherwise; the asynchronous callbacks compare against it.
     */
    var state: StreamingViewState = StreamingViewState.STOPPED

    enum class StreamingViewState {
        RUNNING, STOPPED, LOADING
    }

    init {
        binding = StreamingViewBinding.inflate(LayoutInflater.from(context), this, true)
        component.inject(this)
    }

    private fun showVideoView() {
        ViewUtils.hide(binding.progressBar)
        ViewUtils.setInvisible(binding.playButtonOverlay)
    }

    private fun setVideoUri(videoView: VideoView, streamLink: String) {
        videoView.setVideoURI(Uri.parse(streamLink))
        videoView.setOnPreparedListener {
            onVideoPrepared(videoView, it)
        }
    }

    /**
     * Marks RUNNING before starting, so a later player error counts as the failure of a running
     * stream and triggers a reload instead of an error report.
     */
    private fun onVideoPrepared(videoView: VideoView, it: MediaPlayer) {
        videoView.attachPlayer(it)
        showVideoView()
        state = StreamingViewState.RUNNING
        videoView.start()
    }

    /**
     * Leaves the error listener in place; only release clears it.
     */
    private fun stopPlayback() {
        binding.videoView.stopPlayback()
        ViewUtils.show(binding.playButtonOverlay)
        ViewUtils.hide(binding.progressBar)
        streamLink = null
        state = StreamingViewState.STOPPED
    }

    /**
     * Shows the spinner and hides the play overlay at once, so the view looks busy before the
     * result arrives.
     */
    private fun loadStreamLink(unitId: Long, channelId: Int, onError: ((String) -> Unit)) {
        chId = channelId
        state = StreamingViewState.LOADING
        ViewUtils.show(binding.progressBar)
        ViewUtils.setInvisible(binding.playButtonOverlay)

        getStreamLinkFromDevice.withDefaults(unitId = unitId, channelId = channelId).execute {
            it.fold(
                {
                    // Retry until maxRetries attempts have been made, then give up
                    if (state == StreamingViewState.STOPPED) {
                        // The user stopped the view while this request was pending, so the failure
                        // is dropped without a report.
                        retryCount = 0
                    } else if (retryCount < maxRetries) {
                        loadStreamLink(unitId, channelId, onError)
                        // The counter is raised after the retry is issued. With maxRetries 3,
                        // failures seen at counts 0, 1 and 2 each trigger a new request, and a
                        // failure seen at count 3 gives up.
                        retryCount++
                    } else {
                        stopPlayback()
                        onError.invoke(context.getString(R.string.live_stream_is_not_available))
                        analyticsPostEvent(
                            AnalyticsEvent(
                                "video_stream",
                                "is_video_stream_started",
                                false.toString()
                            )
                        ).execute(StreamLinkEmptyErrorCallback)
                        retryCount = 0
                    }
                },
                {
                    retryCount = 0
                    // A link that arrives after a stop is ignored, so a stopped view is not
                    // restarted.
                    if (state != StreamingViewState.STOPPED) {
                        streamLink = it
                        val videoView = binding.videoView
                        // When the player fails on a running stream, the stream is torn down and a
                        // fresh link is requested with the same ids; a stream that never started
                        // reports the error. Returning true marks the error as handled for VideoView.
                        videoView.setOnErrorListener { _, _, _ ->
                            val wasRunning = state == StreamingViewState.RUNNING
                            stopPlayback()
                            if (wasRunning) loadStreamLink(unitId, channelId, onError)
                            else onError.invoke(context.getString(R.string.live_stream_is_not_available))
                            true
                        }
                        // The error listener is set before the URI, so a failure during
                        // preparation already reaches it.
                        setVideoUri(videoView, it)
                        analyticsPostEvent(
                            AnalyticsEvent(
                                "video_stream",
                                "is_video_stream_started",
                                true.toString()
                            )
                        ).execute(StreamLinkEmptyResultCallback)
                    }
                }
            )
        }
    }

    /**
     * isPlaying alone would report false during the request and preparation, so LOADING is added
     * to cover that window.
     */
    fun isPlayingOrLoading(): Boolean {
        return binding.videoView.isPlaying || state == StreamingViewState.LOADING
    }

    fun toggleStream(channelId: Int, unitId: Long, onError: ((String) -> Unit)) {
        // A call while LOADING falls to the empty else branch, so repeated taps do not start
        // parallel requests.
        when (state) {
            StreamingViewState.STOPPED -> {
                loadStreamLink(unitId, channelId, onError)
            }

            StreamingViewState.RUNNING -> {
                stopPlayback()
            }

            else -> {}
        }
    }

    /**
     * Both ids must be non-null, or the !! throws NullPointerException. Unlike toggleStream, it
     * starts a load whatever the current state.
     */
    fun startStream(unitId: Long?, streamingChannelId: Int?, onError: (String) -> Unit) {
        loadStreamLink(unitId!!, streamingChannelId!!, onError)
    }

    /**
     * Clearing the error listener first means the listener installed in loadStreamLink can no
     * longer trigger a reload for this view.
     */
    fun release() {
        binding.videoView.setOnErrorListener(null)
        binding.videoView.setVideoURI(null)
        stopPlayback()
    }

    fun setStreamName(title: String) {
        binding.streamName.text = title
    }

    /**
     * Sinks for the analytics results: the failure event and the success event each get their own
     * no-op callback.
     */
    private object StreamLinkEmptyErrorCallback : Function1<Either<ApiError, Unit>, Unit> {
        override fun invoke(value: Either<ApiError, Unit>) {
            // Result is ignored
        }
    }

    private object StreamLinkEmptyResultCallback : Function1<Either<ApiError, Unit>, Unit> {
        override fun invoke(value: Either<ApiError, Unit>) {
            // Result is ignored
        }
    }
}
