/*
 * Plays back recorded video from one unit's camera channel against a scrubbable timeline, with a
 * draggable mini map beside it that shows where the unit was at the current playback time. Play
 * requests a stream link for the current start time through the injected use case, plays it in the
 * video view and starts the timeline once the media is prepared. The timeline listeners feed
 * positions back into startTime and the presenter, and playbackState lets late stream results be
 * ignored after a stop. Cut mode hides the map and lets a time range be tagged through a dialog.
 * Controller-level flags go into args and per-view flags into the saved view state, so that
 * playback, cut mode and map visibility come back after the view is recreated.
 */
package app.video

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import br.rastreasul.rastreasul.R

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.jalberix.bravaro.presentation.MainActivity

import app.model.UnitModel

import extensions.attachPlayer
import app.extensions.dpToPx
import app.extensions.fadeIn
import app.extensions.fadeOut
import app.extensions.getDimen
import common.hide
import app.extensions.lockLandscape
import app.extensions.screenWidth
import common.show
import app.extensions.topOf
import app.extensions.unlockOrientation

import app.dialogs.ModeDialog

import app.databinding.UnitVideoBinding

import app.usecases.GetVideoStreamUseCase

import app.ui2.BaseViewStateFragment
import app.ui2.NetworkStateView

import app.tracking.BaseMapController
import app.tracking.MapCallbacks

import javax.inject.Inject

/**
 * Acts as the view for its presenter, as the map's ready callback and as the callback of the save
 * dialog, so presenter results, map events and dialog choices all arrive through the overrides
 * below.
 */
class UnitVideoFragment : BaseViewStateFragment<TimelineListener, VideoUnitPresenter, PlaybackFileState>, TimelineListener, MapCallbacks, ModeDialog.Callback {

    /**
     * Injected in onCreateView through services.inject, so it is set before any call to
     * loadPlayback.
     */
    @Inject
    lateinit var getStreamLinkFromDevice: GetVideoStreamUseCase
    private lateinit var binding: UnitVideoBinding
    private var mapController: BaseMapController? = null
    private var unitModel: UnitModel? = null
    private var isPaused = false

    private var isDragging = false
    private var isCutMode = false
    /**
     * Offset between the dragged view's position and the raw touch point, taken on ACTION_DOWN so
     * that a move keeps the map under the finger at the same spot it was grabbed.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var dragSequence = 0
    private var pendingChannelId: Int? = null

    private var cameraName: String? = ""
    private var channelId: Int? = 0
    private var unitId: Long? = 0L
    /**
     * Set when a stream link arrives and cleared by stopVideo, so it is null whenever nothing is
     * playing; onDetach copies it into args.
     */
    private var streamLink: String? = ""
    /**
     * Current map state, written only by updateMapVisibility; shouldShowMap holds the user's own
     * choice, so cut mode can hide the map and leaving it later brings the map back only if the
     * user had not closed it.
     */
    private var isMapShown = true
    private var shouldShowMap = true
    private var isFooterEnabled = true
    /**
     * Mirrors the play and pause icons (true shows the play icon) and decides whether dragging the
     * timeline or restoring the view restarts playback.
     */
    private var isStopped = true
    private var videoTimeline: VideoTimelineDomain? = null
    /**
     * Timeline position the next stream request starts from: the first segment's start, then
     * updated by the step and drag listeners and reset to the timeline's start when it finishes.
     */
    private var startTime: Long = 0L

    /**
     * Guards the asynchronous stream request: a result that arrives while the state is STOPPED is
     * dropped, so a stop pressed during LOADING wins.
     */
    var playbackState = PlaybackState.STOPPED

    /**
     * timelineSegments must hold at least one segment, since first() throws on an empty
     * collection.
     */
    constructor(videoTimelineDomain: VideoTimelineDomain,
                unitId: Long,
                channelId: Int,
                cameraName: String) : super() {
        this.videoTimeline = videoTimelineDomain
        // Each value is also written into args so that the Bundle constructor can rebuild the
        // controller from them.
        args.putSerializable("KEY_VIDEO_TIMELINE", videoTimelineDomain)
        videoTimelineDomain.timelineSegments
            .first().also { startTime = it.startTime }
        this.cameraName = cameraName
        args.putString("KEY_CAMERA_NAME", cameraName)
        this.unitId = unitId
        args.putLong("KEY_UNIT_ID", unitId)
        this.channelId = channelId
        args.putInt("KEY_CHANNEL_ID", channelId)
    }

    /**
     * Rebuilds from args; missing number keys read as 0 and a missing KEY_IS_STOPPED reads as
     * false, while startTime keeps its initial 0 until the timeline listeners set it.
     */
    constructor(args: Bundle) : super(args) {
        cameraName = args.getString("KEY_CAMERA_NAME")
        streamLink = args.getString("KEY_STREAM_LINK")
        unitId = args.getLong("KEY_UNIT_ID")
        channelId = args.getInt("KEY_CHANNEL_ID")
        isStopped = args.getBoolean("KEY_IS_STOPPED")
        videoTimeline = args.getSerializable("KEY_VIDEO_TIMELINE") as VideoTimelineDomain?
    }


    /**
     * Bound to closeIcon: leaves cut mode and stops the timeline, brings the map back only when
     * shouldShowMap is set, then restores the normal icons and the landscape timeline layout from
     * the resource.
     */
    private fun onMapClick(rootView: View) =
        with(binding) {
            appBar.apply { timelineView.exitCutMode() }
            timelineView.stopPlaying()
            isCutMode = false
            if (shouldShowMap) {
                updateMapVisibility(
                    rootView.context,
                    !isCutMode
                )
            }

            updateActionIcons(isCutMode)
            binding.timelineView.setLandscape(resources?.getBoolean(R.bool.is_landscape) == true)
        }

    /**
     * Bound to pauseIcon: stops the video and the timeline and shows the play icon again.
     */
    private fun onPlayClick(view: View) = with(binding) {
        stopVideo()
        updatePlayIcons(true)
        timelineView.stopPlaying()
    }

    /**
     * Bound to playIcon: swaps to the pause icon first and then starts loading from startTime.
     */
    private fun onPauseClick(rootView: View) = with(binding) {
        updatePlayIcons(false)
        pauseIcon.visibility = VISIBLE
        startPlayback()
    }

    /**
     * unitId and channelId are non-null after either constructor, since the primary one takes them
     * as non-null values and Bundle.getLong/getInt return 0 for missing keys. If loading fails,
     * the UI goes back to its stopped state. onStart only runs once the media is prepared, so the
     * timeline starts moving together with the picture and not when the request is sent.
     */
    private fun startPlayback() {
        loadPlayback(
            startTime = startTime,
            unitId = unitId!!,
            channelId = channelId!!,
            onError = { message ->
                stopVideo()
                binding.timelineView.stopPlaying()
                updatePlayIcons(true)
                showMessage(message)
            },
            onStart = { binding.timelineView.startPlaying() }
        )
    }

    /**
     * The error listener is removed before the URI is cleared, so stopping does not fire the retry
     * in loadPlayback. Setting STOPPED also makes any stream link still in flight be ignored.
     */
    private fun stopVideo() {
        if (view == null) return
        with(binding) {
            videoView.setOnErrorListener(null)
            videoView.setVideoURI(null)
            videoView.stopPlayback()
            progress.visibility = GONE
            streamLink = null
            playbackState = PlaybackState.STOPPED
        }
    }

    /**
     * In cut mode only close and save are shown; outside it only map and cut are shown.
     */
    private fun updateActionIcons(isCutMode: Boolean) {
        if (view == null) return
        with(binding) {
            closeIcon.visibility = if (isCutMode) VISIBLE else GONE
            saveIcon.visibility = if (isCutMode) VISIBLE else GONE
            mapIcon.visibility = if (!isCutMode) VISIBLE else GONE
            cutIcon.visibility = if (isCutMode) GONE else VISIBLE
        }
    }

    /**
     * A shown map gets the dimmed icon tint and a hidden one the white tint, with a 150 ms fade of
     * the border. The presenter is told about each change along with the unit and channel before
     * isMapShown is updated.
     */
    private fun updateMapVisibility(context: Context, showMap: Boolean) {
        if (view == null) {
            return
        }
        with(binding) {
            if (showMap) {
                mapIcon.imageTintList = ContextCompat.getColorStateList(
                    context,
                    R.color.alpha_white_54
                )
                mapBorder?.fadeIn(duration = 150)
            } else {
                mapIcon.imageTintList = ContextCompat.getColorStateList(
                    context,
                    R.color.white
                )
                mapBorder.fadeOut(duration = 150)
            }
        }
        presenter.onTimelineChanged(showMap, unitId!!, channelId!!)
        isMapShown = showMap
    }

    /**
     * Records the flag in the field, because the argument shadows it, and then toggles the two
     * icons as opposites.
     */
    private fun updatePlayIcons(isStopped: Boolean) {
        this@UnitVideoFragment.isStopped = isStopped
        with(binding) {
            playIcon.visibility = if (isStopped) VISIBLE else GONE
            pauseIcon.visibility = if (isStopped) GONE else VISIBLE
        }
    }

    /**
     * Only the top controller in the map container's child backstack is told that the network is
     * available, and only if it implements NetworkStateView.
     */
    private fun notifyChildControllerShown() {
        val child = getChildRouter(binding.mapContainer)
        with(child) {
            backstack.lastOrNull()?.controller?.let {
                if (it is NetworkStateView) {
                    it.setNetworkAvailable(true)
                }
            }
        }
    }

    /**
     * Animates the map and its touch overlay together over 300 ms at a constant speed. Each
     * animation starts from the view's current x or y and ends at the given value as a
     * translation. The height argument is added to y only when the footer is enabled: the corner
     * snaps pass the app bar height for top corners and a negative margin for bottom corners.
     */
    private fun animateMapTo(
        rootView: View,
        x: Float,
        y: Float,
        height: Int
    ) {
        val footer = if (isFooterEnabled) {
            height.toFloat()
        } else {
            0f
        }

        val animatorSet = AnimatorSet()
        val anim1 = ObjectAnimator.ofFloat(
            binding.mapContainer,
            "translationY",
            binding.mapContainer.y,
            y + footer
        )
        val animX1 = ObjectAnimator.ofFloat(
            binding.mapContainer,
            "translationX",
            binding.mapContainer.x,
            x
        )
        val anim2 = ObjectAnimator.ofFloat(
            binding.mapContainerClicker,
            "translationY",
            binding.mapContainerClicker.y,
            y + footer
        )
        val animX2 = ObjectAnimator.ofFloat(
            binding.mapContainerClicker,
            "translationX",
            binding.mapContainerClicker.x,
            x
        )
        animatorSet.playTogether(animX1, anim1, animX2, anim2)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
    }

    /**
     * Marks the state LOADING and shows the spinner before asking for the link. On failure the
     * error text is sent to onError (only while an activity exists) and the video is stopped. On
     * success the link is used only if nothing has stopped playback in the meantime, and the video
     * starts in the prepared listener.
     */
    private fun loadPlayback(
        startTime: Long,
        unitId: Long,
        channelId: Int,
        onError: (message: String) -> Unit,
        onStart: () -> Unit
    ) {
        if (view == null) return
        pendingChannelId = channelId
        playbackState = PlaybackState.LOADING
        binding.progress.visibility = VISIBLE
        getStreamLinkFromDevice.getVideoStream(startTime, unitId, channelId)
            .execute { result ->
                result.fold(
                    ifLeft = {
                        activity?.let { context ->
                            onError(context.getString(R.string.live_stream_is_not_available))
                        }
                        stopVideo()
                    },
                    ifRight = {
                        if (playbackState != PlaybackState.STOPPED) {
                            // Kept in the field so onDetach can store it in args.
                            streamLink = it
                            binding.videoView.apply {
                                setVideoURI(Uri.parse(streamLink))
                                setOnPreparedListener { mediaPlayer ->
                                    attachPlayer(mediaPlayer)
                                    start()
                                    binding.progress.visibility =
                                        GONE
                                    playbackState =
                                        PlaybackState.RUNNING
                                    onStart()
                                }
                                setOnErrorListener { _, _, _ ->
                                    val wasRunning = playbackState == PlaybackState.RUNNING
                                    stopVideo()
                                    // Retries from the current timeline position only if the
                                    // stream had started; otherwise the error is reported.
                                    if (wasRunning) {
                                        // Restarts from the field startTime, which the timeline
                                        // has been updating, and not from the startTime parameter
                                        // of this call, so the retry resumes near where playback
                                        // failed.
                                        loadPlayback(
                                            this@UnitVideoFragment.startTime,
                                            unitId,
                                            channelId,
                                            onError,
                                            onStart
                                        )
                                    } else {
                                        activity?.let { context ->
                                            onError(context.getString(R.string.live_stream_is_not_available))
                                        }
                                    }
                                    // Returning true marks the error as handled for the VideoView,
                                    // so no default error dialog and no completion callback
                                    // follow.
                                    return@setOnErrorListener true
                                }
                            }
                        }
                    })
            }
    }

    /**
     * Only acts when the map is hidden: it applies the hidden tint and hides the border at once,
     * without the fade used by updateMapVisibility, for a freshly created or restored view.
     */
    private fun updateMapBorder() {
        if (!isMapShown) with(binding) {
            mapIcon.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            mapBorder.hide()
        }
    }

    /**
     * The map is a third of the screen's width in landscape or of its height in portrait, using
     * the whole display's metrics. For a 1080x1920 portrait screen the size is 640, and if
     * DEFAULT_MARGIN.dpToPx() gives 24 the x position is 1080 - 24 - 24 - 640 = 392. It is placed
     * below the footer size when the footer is enabled, or at the top otherwise.
     */
    private fun setupMap(rootView: View) {
        val displayMetrics = Resources.getSystem().displayMetrics
        val mapFragmentSize = if (resources!!.configuration.orientation == ORIENTATION_LANDSCAPE) {
            displayMetrics.widthPixels / 3
        } else {
            displayMetrics.heightPixels / 3
        }
        arrayOf(binding.mapContainer, binding.mapContainerClicker).forEach {
            it.x =
                displayMetrics.widthPixels.toFloat() - DEFAULT_MARGIN.dpToPx() - DEFAULT_MARGIN.dpToPx() - mapFragmentSize
            it.y = if (isFooterEnabled) activity!!.getDimen(R.dimen.footer_size)
            else 0f
            // Both views are given the overlay's own LayoutParams object with its width set, so
            // they share one instance and keep the same width.
            it.layoutParams = (binding.mapContainerClicker.layoutParams).apply {
                width = mapFragmentSize
            }
            it.clipToOutline = true
        }
        // Touches go to the transparent overlay rather than the map, so dragging moves the mini
        // map instead of panning it.
        binding.mapContainerClicker.setOnTouchListener { view, event ->
            onMapTouch(rootView, view, event)
        }

        binding.mapContainer.show()

        // With popsLastView off, back presses do not pop the map root. The root is created only
        // the first time, and rebindIfNeeded reattaches an existing one after the view is
        // recreated.
        val childRouter = getChildRouter(binding.mapContainer).setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(
                RouterTransaction.with(
                    BaseMapController(
                        false
                    )
                ).tag("UnitMapController")
            )
        }
        childRouter.rebindIfNeeded()
        (childRouter.getControllerWithTag("UnitMapController") as BaseMapController).apply {
            // The map's own click and tap handling and its zoom controls are turned off. Only its
            // ready event is routed back here, to onMapReady.
            setZoomControlHidden(true)
            setMapClickListener(null)
            setMapTapListener(null)
            setMapReadyListener(this@UnitVideoFragment)
            mapController = this
        }


        binding.mapCloseButton.setOnClickListener(this::onMapHideClick)
        binding.mapIcon.setOnClickListener {
            onMapToggleClick(it)
        }
    }

    /**
     * Bounds are recomputed on every event from the map border's current size and margins. X
     * ranges from 0 to the border width minus the dragged view's width. DOWN records the grab
     * offset, MOVE clamps the new position into the bounds, and UP or CANCEL snaps to a corner.
     * Every event is consumed.
     */
    private fun onMapTouch(rootView: View, view: View, event: MotionEvent): Boolean {
        var startXtMin: Float
        var startXtMax: Float
        val params = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        startXtMin = 0f
        startXtMax = (binding.mapBorder.width - view.width).toFloat()
        val YtMin = binding.mapBorder.y - params.topMargin
        val YtMax =
            binding.mapBorder.y + binding.mapBorder.measuredHeight - params.bottomMargin - view.measuredHeight
        val initialYMin = YtMin + binding.appBar.height

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragOffsetX = view.x - event.rawX
                dragOffsetY = view.y - event.rawY
                dragSequence = 0
                isDragging = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Snaps the mini map to the nearest corner.
                val y = view.y + view.height / 2
                val x = view.x + view.width / 2
                // The center of the view decides the side. With a border 1000 wide and no end
                // margin, a view whose center x is 520 counts as right, since 520 >= 500.
                val isOnRightSlide =
                    x >= (binding.mapBorder.width - params.marginEnd) / 2
                val postBorder =
                    binding.mapBorder.measuredHeight - params.bottomMargin
                // The bottom half is measured between the app bar height and the border height
                // minus its bottom margin, not against the full border.
                val isOnBottomSlide =
                    y >= (postBorder + binding.appBar.measuredHeight) / 2
                when {
                    isOnRightSlide && isOnBottomSlide -> {
                        // Bottom corners pass minus one margin as the footer offset and top
                        // corners pass the app bar height, so a top snap lands below the bar.
                        animateMapTo(rootView, startXtMax, YtMax, -DEFAULT_MARGIN.dpToPx())
                    }
                    isOnRightSlide && !isOnBottomSlide -> {
                        animateMapTo(
                            rootView,
                            startXtMax,
                            YtMin,
                            binding.appBar.height
                        )
                    }
                    !isOnRightSlide && isOnBottomSlide -> {
                        animateMapTo(rootView, startXtMin, YtMax, -DEFAULT_MARGIN.dpToPx())
                    }
                    !isOnRightSlide && !isOnBottomSlide -> {
                        animateMapTo(
                            rootView,
                            startXtMin,
                            YtMin,
                            binding.appBar.height
                        )
                    }

                }
                isDragging = false

            }
            MotionEvent.ACTION_MOVE -> {
                // The top limit adds the app bar height so the map cannot be dragged under the
                // bar. The bottom limit is raised by one margin when the footer is enabled.
                var newY: Float =
                    event.rawY + dragOffsetY
                var newX = event.rawX + dragOffsetX
                val footer = if (isFooterEnabled) {
                    DEFAULT_MARGIN.dpToPx()
                } else {
                    0
                }
                if (newY < initialYMin) {
                    newY = initialYMin
                } else if (newY > YtMax - footer) {
                    newY = YtMax - footer
                }
                if (newX < startXtMin) {
                    newX = startXtMin
                } else if (newX > startXtMax) {
                    newX = startXtMax
                }
                // The map and the touch overlay move together so the overlay keeps covering the
                // map.
                listOf(binding.mapContainer, view).forEach {
                    it.apply {
                        translationY = newY
                        translationX = newX
                    }
                }
            }

        }

        return true
    }

    /**
     * Bound to the map's close button; it records the user's choice so that leaving cut mode keeps
     * the map hidden.
     */
    private fun onMapHideClick(rootView: View) {
        shouldShowMap = false
        updateMapVisibility(rootView.context, false)
    }

    /**
     * Toggles based on whether the border is visible now, not on isMapShown, and records the
     * choice in shouldShowMap.
     */
    private fun onMapToggleClick(rootView: View) {
        if (binding.mapBorder?.visibility == VISIBLE) {
            shouldShowMap = false
            updateMapVisibility(rootView.context, false)
        } else {
            shouldShowMap = true
            updateMapVisibility(rootView.context, true)
        }

    }

    /**
     * The app bar is brought to the front so it draws above the mini map, which can be dragged up
     * to its edge.
     */
    private fun setupToolbar() {
        binding.toolbar.let {
            it.title = cameraName
            binding.appBar.bringToFront()
            with(it) {
                setNavigationOnClickListener(this@UnitVideoFragment::onToolbarNavigate)
            }
        }
    }

    private fun onToolbarNavigate(view: View) {
        (activity as? Activity)?.onBackPressed()
    }

    /**
     * Defaults to visible when nothing was saved. The app bar and the footer are always shown or
     * hidden together.
     */
    private fun restoreAppBarVisibility(
        savedViewState: Bundle,
        rootView: View
    ) {
        savedViewState.getBoolean("KEY_APP_BAR_VISIBLE", true).also { isVisible ->
            if (isVisible) {
                with(binding) {
                    appBar.show()
                    footer.show()
                }
            } else {
                with(binding) {
                    appBar.hide()
                    footer.hide()
                }
            }
        }
    }

    /**
     * As playback advances, each step updates both the presenter's map position and startTime.
     * Starting a drag shows the spinner only while video is running. Ending a drag moves startTime
     * and reloads unless playback is stopped. Reaching the end rewinds startTime to the timeline's
     * start and stops.
     */
    private fun setupListeners() {
        binding.saveIcon.setOnClickListener {
            onSaveClick(it)
        }
        binding.cutIcon.setOnClickListener(this::onCutClick)
        binding.closeIcon.setOnClickListener(this::onMapClick)
        binding.pauseIcon.setOnClickListener(this::onPlayClick)
        binding.playIcon.setOnClickListener(this::onPauseClick)
        binding.timelineView.setOnPlaybackStepListener {
            presenter?.onSeekTo(it)
            startTime = it
        }
        binding.timelineView.setOnStartDragListener {
            if(playbackState == PlaybackState.RUNNING){
                binding.progress.visibility = VISIBLE
            }
        }
        binding.timelineView.setOnStopDragListener {
            startTime = it
            if(!isStopped){
                startPlayback()
            }
        }
        binding.timelineView.setOnTimelineFinishListener {
            startTime = videoTimeline!!.startTime
            stopVideo()
            updatePlayIcons(true)
            binding.timelineView.stopPlaying()
        }
        // System gesture exclusion exists from API 29. The listener removes itself so the band is
        // set only once, after the first layout.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver
            .OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val content = activity?.findViewById<ViewGroup>(android.R.id.content) as ViewGroup
                    // Keeps system gestures from intercepting drags on the timeline.
                    content.systemGestureExclusionRects = listOf(Rect(0, binding.timelineView.topOf(),
                        screenWidth(), binding.timelineView.topOf()+binding.timelineView.height))
                }
            })
        }
    }

    
    /**
     * Opens the mode dialog in playback mode with fade transitions and this controller as its
     * callback.
     */
    private fun onSaveClick(rootView: View){
       router.pushController(RouterTransaction.with(ModeDialog(this@UnitVideoFragment, ModeDialog.Mode.MODE_PLAYBACK))
            .pushChangeHandler(FadeChangeHandler(false))
            .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * Stops playback and hides the map without touching shouldShowMap, so onMapClick can bring the
     * map back; the timeline uses its portrait layout while cutting.
     */
    private fun onCutClick(rootView: View) {
        binding.timelineView.enterCutMode()
        stopVideo()
        updatePlayIcons(true)
        isCutMode = true
        updateMapVisibility(rootView.context, !isCutMode)
        updateActionIcons(isCutMode)
        binding.timelineView.setLandscape(false)
    }

    
    /**
     * The landscape resource decides both the timeline layout and the orientation lock, and
     * afterwards the activity's requested orientation is set to follow the sensor.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) == true
        binding.timelineView.setLandscape(isLandscape)
        if (isLandscape) lockLandscape() else unlockOrientation()
        activity?.requestedOrientation = SCREEN_ORIENTATION_SENSOR
        // The map is forced visible while it is not ready yet, so that it loads its settings.
        view.post { if (mapController?.isMapLoaded == false) mapController?.onSetVisible(true) }
    }

    /**
     * Order matters: the use case is injected and the listeners are installed before the map and
     * the timeline data are set up. videoTimeline is non-null here because both constructors set
     * it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // A restored view state restarts playback before the view is attached, so the use cases are injected here.
        services.inject(this)
        binding = UnitVideoBinding.inflate(inflater, container, false)
        setupListeners()
        setupMap(binding.root)
        updateMapBorder()
        setupToolbar()
        binding.timelineView.setData(videoTimeline!!)
        return binding.root
    }

    /**
     * The map controller is reset even when no view exists. The presenter is only updated while
     * the view exists, getting the seek position only if the map is shown.
     */
    override fun onActivityPaused(activity: Activity) {
        mapController?.apply {
            onSetVisible(false)
            setTopControlsVisible(false)
            setMapPadding(0, 0, 0, 0)
            setAddressVisible(true)
        }
        isPaused = true
        if (view == null) return
        if (isMapShown) {
            val currentTimeSec = binding.timelineView.currentTimeSec
            presenter?.apply { onSeekTo(currentTimeSec) }
        }
        presenter.onPositionChanged(unitId!!)
    }


    /**
     * The stream link is written into args rather than the view state, so it outlives the view.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        args.putString("KEY_STREAM_LINK", streamLink)
    }

    /**
     * Controller-level flags come from args, which onSaveViewState filled, and per-view flags come
     * from savedViewState. When playback was not stopped, a new stream is requested from
     * startTime.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        notifyChildControllerShown()
        isStopped = args.getBoolean("KEY_IS_STOPPED")
        isCutMode = args.getBoolean("KEY_IS_CUT_MODE")
        updateActionIcons(isCutMode)
        updatePlayIcons(isStopped)
        restoreAppBarVisibility(savedViewState, view)
        isMapShown = savedViewState.getBoolean("KEY_MAP_IS_SHOWN", true)
        shouldShowMap = savedViewState.getBoolean("KEY_SHOULD_SHOW_MAP", true)
        updateMapBorder()
        if (isMapShown) {
            presenter?.onSeekTo(binding.timelineView.currentTimeSec)
        }
        streamLink = args.getString("KEY_STREAM_LINK")
        if (!isStopped) {
            startPlayback()
        }

    }

    /**
     * Nothing happens without a position. The first model is kept, later ones only update its
     * position, and the marker is rebuilt on each call in place of the one drawn before.
     */
    override fun setUnit(unitModel: UnitModel) {
        val pos = unitModel.position
        pos ?: return
        this.unitModel?.also { model ->
            model.updatePosition(pos)
        } ?: run {
            this.unitModel = unitModel
        }
        mapController?.apply {
            val marker = createUnitMarker(this@UnitVideoFragment.unitModel!!, true)
            marker?.apply {
                isSelected = true
                mapController?.setUnitMarker(this)
                mapController?.selectUnitMarker(marker, true)
            }
        }

    }

    /**
     * KEY_IS_STOPPED is derived from playbackState, so a LOADING state counts as playing and is
     * restarted on restore. Flags tied to the view go into outState, and the others into args.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean("KEY_MAP_IS_SHOWN", isMapShown)
        outState.putBoolean("KEY_SHOULD_SHOW_MAP", shouldShowMap)
        outState.putBoolean("KEY_APP_BAR_VISIBLE", binding.appBar.visibility == VISIBLE)
        args.putBoolean("KEY_IS_STOPPED", playbackState == PlaybackState.STOPPED)
        args.putBoolean("KEY_IS_CUT_MODE", isCutMode)
        args.putLong("KEY_TIME_TO_START", startTime)
        args.putLong("KEY_TIME_TO_START", binding.timelineView.currentTimeSec)
    }

    /**
     * The presenter comes from the injected services component.
     */
    override fun createPresenter(): VideoUnitPresenter {
        return services.unitVideoPresenter()
    }

    override fun createViewState(): PlaybackFileState {
        return PlaybackFileState()
    }

    /**
     * Shows the activity's success message with the_files_are_being_saved; the cast requires the
     * host to be MainActivity.
     */
    override fun showEmpty() {
        (activity as MainActivity).showSuccessMessage(resources?.getString(R.string.the_files_are_being_saved).orEmpty())
    }

    /**
     * Replaces the timeline's time-selection listener so that the next chosen range is sent to the
     * presenter with this unit, channel and tag, and then leaves cut mode.
     */
    override fun onTagSelected(tag: String) {
        if (view == null) return
        with(binding.timelineView) {
            setOnTimeSelectedListener { start, finish, type ->
                presenter.onVideoSelected(unitId!!, channelId!!, tag, start, finish, type)
            }
            exitCutMode()
            isCutMode = false
            updateActionIcons(false)
        }
    }

    /** The unit is drawn at its position at the current playback time once the map is ready. */
    override fun onMapReady() {
        // Skipped when the view is gone, because the timeline position is read from the binding.
        if (view != null) {
            notifyChildControllerShown()
            presenter?.onSeekTo(binding.timelineView.currentTimeSec)
        }
    }

    /**
     * Margin in dp, converted with dpToPx wherever it is used.
     */
    companion object {
        private const val DEFAULT_MARGIN = 8f
    }

    /**
     * Before the default back handling, the orientation is pinned to ignore the sensor, and the
     * system bars are shown again with the decor fitting the windows; view!! requires an attached
     * view.
     */
    override fun handleBack(): Boolean {
        activity?.also { activity ->
            activity.requestedOrientation = SCREEN_ORIENTATION_NOSENSOR
            activity.window?.also { window ->
                WindowCompat.setDecorFitsSystemWindows(window, true)
                val insetController = WindowInsetsControllerCompat(window, view!!)
                insetController.show(WindowInsetsCompat.Type.systemBars())
            }
        }
        return super.handleBack()
    }

    /**
     * Shows the activity's error message with could_not_save_playback; the host must be
     * MainActivity.
     */
    override fun showContent() {
        (activity as MainActivity).showErrorMessage(resources?.getString(R.string.could_not_save_playback).orEmpty())
    }

    /**
     * LOADING covers the time from the link request until the media is prepared, and it counts as
     * not stopped when the state is saved.
     */
    enum class PlaybackState {
        RUNNING,
        STOPPED,
        LOADING
    }
}
