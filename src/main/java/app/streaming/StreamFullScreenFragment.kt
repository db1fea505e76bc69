/*
 * Plays one unit camera channel full screen, with a small map preview that can be dragged to any
 * corner. The two constructors store and read the same argument keys, and a few of them are
 * rewritten while running so that a rebuilt instance resumes the same stream and stopped state.
 * When the view is created, playback starts, and the app bar and footer are set to hide after 3.5
 * seconds. Each attach lays out the preview and, after two 300 ms delays, hosts a map controller
 * in a child router. Tapping the stream shows or hides the controls, and the map preview slides to
 * stay clear of them. On back, the stopped state is reported to the target controller.
 */
package app.streaming

import android.animation.AnimatorSet
import android.app.Activity
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.model.UnitModel
import app.streaming.databinding.FragmentStreamFullScreenBinding
import app.tracking.BaseMapController
import app.tracking.MapCallbacks
import app.ui2.BaseViewStateFragment
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.RouterTransaction

class StreamFullScreenFragment :
    BaseViewStateFragment<VideoMapView2, VideoMapPresenter, FileUriStateHolder>,
    VideoMapView2, MapCallbacks {

    interface StreamStateListener {
        fun onStreamStateChanged(isStopped: Boolean, channelId: Int)
    }


    constructor(
        streamLink: String?,
        unitId: Long,
        channelId: Int,
        cameraName: String,
        showMap: Boolean,
        stateListener: StreamStateListener
    ) {
        // The listener must be a StreamsFragment, or this cast throws. The same object later
        // receives onStreamStateChanged in handleBack.
        targetController = stateListener as StreamsFragment
        this.streamLink = streamLink
        // Each value is also written to args so that the Bundle constructor can rebuild the same
        // state under the same keys.
        args.putString("KEY_STREAM_LINK", streamLink)
        this.cameraName = cameraName
        args.putString("KEY_CAMERA_NAME", cameraName)
        this.unitId = unitId
        args.putLong("KEY_UNIT_ID", unitId)
        this.channelId = channelId
        args.putInt("KEY_CHANNEL_ID", channelId)
        this.showMap = showMap
        args.putBoolean("KEY_SHOW_MAP", showMap)
    }

    constructor(args: Bundle) : super(args) {
        cameraName = args.getString("KEY_CAMERA_NAME")
        streamLink = args.getString("KEY_STREAM_LINK")
        unitId = args.getLong("KEY_UNIT_ID")
        channelId = args.getInt("KEY_CHANNEL_ID")
        showMap = args.getBoolean("KEY_SHOW_MAP")
        // KEY_IS_STOPPED is never set by the other constructor; onSaveViewState writes it into
        // args, so it is false on first creation.
        isStopped = args.getBoolean("KEY_IS_STOPPED")
    }

    private lateinit var binding: FragmentStreamFullScreenBinding
    private var unitModel: UnitModel? = null
    private var cameraName: String? = ""
    private var channelId: Int? = 0
    private var unitId: Long? = 0
    private var streamLink: String? = ""
    private var showMap: Boolean = true
    private var controlsVisible: Boolean = true
    private var isStopped: Boolean = false
    /**
     * Posts to the main thread. The same runnable instance is used for every schedule and every
     * removeCallbacks call.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Hides the app bar and footer only when the view still exists, interaction is not locked, no
     * map drag is in progress and the app bar is still visible.
     */
    private val hideControlsRunnable = Runnable {
        if (view == null) return@Runnable
        if (isInteractionLocked) return@Runnable
        if (binding.appBar.visibility == View.VISIBLE && !isDragging) {
            hideControls()
        }
    }
    private var mapController: BaseMapController? = null
    private var isPaused = false
    private var isInteractionLocked = false
    private var isDragging = false
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var dragState = 0

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val resources = this.resources
        // The layout resource flag, not the current configuration, chooses between the landscape
        // and portrait full-screen modes.
        if (resources != null && resources.getBoolean(R.bool.is_landscape)) {
            ViewUtils.setLandscapeFullScreen(this)
        } else {
            ViewUtils.setPortraitFullScreen(this)
        }
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            // SENSOR lets the screen rotate while the stream is shown; handleBack switches this
            // back to NOSENSOR.
            fragmentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        }
    }

    override fun onAttach(attachedView: View) {
        super.onAttach(attachedView)
        val view = this.view ?: return
        // Runs on every attach, so the preview size and position are recomputed for the current
        // orientation.
        layoutMapViews(view)
    }

    override fun onRestoreViewState(
        view: View,
        savedInstanceState: Bundle,
    ) {
        super.onRestoreViewState(view, savedInstanceState)
        layoutMapViews(view)
        // The map flag comes from the saved view state and defaults to true, while the stopped
        // flag and link come from args, where onSaveViewState and onViewDestroyed put them.
        showMap = savedInstanceState.getBoolean("KEY_SHOW_MAP", true)
        isStopped = args.getBoolean("KEY_IS_STOPPED")
        restoreControlsVisibility(savedInstanceState, view)
        updateMapBorder(view)
        streamLink = args.getString("KEY_STREAM_LINK")
        if (!isStopped) {
            // This is the start path after restoration; onCreateView skips its own start when
            // saved state exists, so playback begins only once.
            startPlayback()
        }
    }

    protected override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean("KEY_SHOW_MAP", showMap)
        // Stored in args rather than outState so that the value also reaches the Bundle
        // constructor.
        args.putBoolean("KEY_IS_STOPPED", binding.fullScreenStreamView.isStopped())
        outState.putBoolean("KEY_CONTROLS_VISIBLE", binding.appBar.visibility == View.VISIBLE)
    }

    override fun onActivityStopped(activity: Activity) {
        val controller = mapController
        if (controller != null) {
            // When the activity stops, the preview is hidden and its padding and top controls are
            // reset, the address is shown again, and the presenter is asked to refresh the unit.
            // unitId must be non-null here.
            controller.onSetVisible(false)
            controller.setTopControlsVisible(false)
            controller.setMapPadding(0, 0, 0, 0)
            controller.setAddressVisible(true)
        }
        isPaused = true
        presenter.onUnitSettingsUpdated(unitId!!)
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        val streamView = binding.fullScreenStreamView
        // Keeps the link the stream view last used, so a restored view can start it directly
        // instead of resolving it again from the ids.
        args.putString("KEY_STREAM_LINK", streamView.streamLink)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        val inflated = FragmentStreamFullScreenBinding.inflate(inflater, container, false)
        binding = inflated
        // Starts playback only on a fresh view that is not marked stopped; the restore path
        // handles the other case.
        if (!isStopped && savedInstanceState == null) {
            startPlayback()
        }
        setupPauseButton()
        setupFullscreenButton()
        setupStreamClick()
        setupToolbar()
        return inflated.root
    }

    override fun createViewState(): FileUriStateHolder {
        return FileUriStateHolder()
    }

    private fun startPlayback() {
        // Passing false shows the pause icon, hides the play icon and clears isStopped.
        setPlayingState(false)
        scheduleHideControls()
        val streamView = binding.fullScreenStreamView
        // A null or blank link makes the stream view resolve one from unitId and channelId;
        // otherwise the stored link is played.
        if (streamLink == null || streamLink.isNullOrBlank()) {
            startStreamById()
        } else {
            startStreamByLink()
        }
    }

    private fun scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 3500)
    }

    private fun setupPauseButton() {
        binding.playIcon.setOnClickListener { view ->
            setPlayingState(false)
            ViewUtils.show(binding.pauseIcon)
            val streamView = binding.fullScreenStreamView
            // The play icon always resolves the stream again from the ids and never uses the
            // stored link. On error, playback stops, the play icon comes back and the message is
            // shown.
            streamView.loadStreamLink(unitId!!, channelId!!) { errorMessage ->
                streamView.stopPlayback()
                setPlayingState(true)
                showMessage(errorMessage)
            }
        }
    }

    private fun setupFullscreenButton() {
        binding.pauseIcon.setOnClickListener { view ->
            binding.fullScreenStreamView.stopPlayback()
            setPlayingState(true)
        }
    }

    private fun setupStreamClick() {
        binding.fullScreenStreamView.setOnClickListener {
            // Any pending auto-hide is removed first, so an earlier timer cannot hide controls the
            // user has just toggled.
            handler.removeCallbacks(hideControlsRunnable)
            if (isInteractionLocked) return@setOnClickListener
            if (binding.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
                // Controls shown by a tap are hidden again after 3.5 seconds unless another tap or
                // a drag cancels the hide.
                scheduleHideControls()
            }
        }
    }

    private fun setupToolbar() {
        binding.toolbar.title = cameraName
        // Raises the app bar above the stream view in the same parent so the toolbar stays
        // clickable.
        binding.appBar.bringToFront()
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun handleBack(): Boolean {
        // The listener is told only when channelId is non-null and the target controller
        // implements StreamStateListener.
        channelId?.let { channelId ->
            (targetController as? StreamStateListener)?.onStreamStateChanged(
                isStopped,
                channelId
            )
        }
        if (view != null) {
            // The stream view is hidden before the orientation and full-screen mode are restored.
            binding.fullScreenStreamView.visibility = View.GONE
        }
        activity?.apply {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
        }
        ViewUtils.exitFullScreen(this)
        return super.handleBack()
    }

    private fun startStreamByLink() {
        // Only reached when streamLink is not blank, so the non-null assertion holds. Any error
        // follows the same path as for the id-based start.
        binding.fullScreenStreamView.startStream(streamLink!!, unitId, channelId) { errorMessage ->
            showStreamError(errorMessage)
        }
    }

    private fun startStreamById() {
        binding.fullScreenStreamView.loadStreamLink(unitId!!, channelId!!) {
            showStreamError(it)
        }
    }

    private fun showStreamError(errorMessage: String) {
        binding.fullScreenStreamView.stopPlayback()
        setPlayingState(true)
        showMessage(errorMessage)
    }

    /**
     * true means stopped: the play icon is shown and isStopped becomes true. For example,
     * showStreamError passes true after stopping playback.
     */
    private fun setPlayingState(isPlaying: Boolean) {
        if (isPlaying) {
            ViewUtils.hide(binding.pauseIcon)
            ViewUtils.show(binding.playIcon)
        } else {
            ViewUtils.show(binding.pauseIcon)
            ViewUtils.hide(binding.playIcon)
        }
        isStopped = isPlaying
    }

    private fun setupMapButtons(view: View) {
        binding.mapCloseButton.setOnClickListener {
            setMapVisible(it.context, false)
        }
        binding.mapButton.setOnClickListener {
            // The current visibility of the border decides the toggle, so the button and the close
            // button stay consistent with each other.
            if (binding.mapBorder.visibility == View.VISIBLE) {
                setMapVisible(it.context, false)
            } else {
                setMapVisible(it.context, true)
            }
        }
    }

    private fun layoutMapViews(view: View) {
        updateMapBorder(view)
        // These are full display metrics from system resources, not the fragment window size.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        // In portrait on a 1080x2340 display, mapSize is 2340 / 3 = 780 px; in landscape it is a
        // third of the width.
        val mapSize =
            if (resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth / 3
            } else {
                screenHeight / 3
            }
        for (container in listOf(binding.mapContainer, binding.mapContainerClicker)) {
            // The preview is placed against the right edge, less two dpToPx(8f) gaps. If each gap
            // returns 24, then x = 1080 - 24 - 24 - 780 = 252.
            container.x = (screenWidth - ViewUtils.dpToPx(8f) - ViewUtils.dpToPx(8f)).toFloat() - mapSize.toFloat()
            // Starts below the footer height while the controls are visible, or at the top
            // otherwise.
            container.y = if (controlsVisible) {
                ViewUtils.getDimension(activity!!, R.dimen.footer_size).toFloat()
            } else {
                0f
            }
            // Only the width is set; the clicker's params object is assigned to both containers.
            val params = binding.mapContainerClicker.layoutParams
            params.width = mapSize
            container.layoutParams = params
            container.clipToOutline = true
        }
        setupMapDrag(view)
        setupMapButtons(view)
        val delay = Handler(Looper.getMainLooper())
        // The map controller is created 300 ms later instead of during layout.
        delay.postDelayed({ postMapSetup() }, 300)
    }

    private fun postMapSetup() = binding.mapContainer.let(::initMapController)

    private fun initMapController(mapContainer: ViewGroup) {
        ViewUtils.show(mapContainer)
        val router = getChildRouter(mapContainer)
            .setPopsLastView(false)
            .apply {
                setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapController"))
            }
        // Gets the controller back by the tag it was just given, so the cast targets the instance
        // that was set as root.
        val controller = router.getControllerWithTag("UnitMapController") as BaseMapController
        mapController = controller.apply {
            setZoomControlHidden(true)
            // Tap and click listeners are cleared so the preview does not react to map touches;
            // drag handling sits on the clicker layer instead.
            setMapTapListener(null)
            setMapClickListener(null)
            // This fragment receives onMapReady, which loads the unit onto the map.
            setMapReadyListener(this@StreamFullScreenFragment)
        }
        val delay = Handler(Looper.getMainLooper())
        // The map becomes visible another 300 ms after the controller is attached.
        delay.postDelayed(::enableMapFeatures, 300)
    }

    private fun enableMapFeatures() {
        mapController?.onSetVisible(true)
    }

    private fun setMapVisible(context: Context, show: Boolean) {
        if (view == null) return
        if (show) {
            // A dimmed tint marks the map button while the preview is showing; plain white means
            // it is hidden.
            binding.mapButton.imageTintList =
                ContextCompat.getColorStateList(context, R.color.alpha_white_54)
            ViewUtils.fadeIn(
                binding.mapBorder,
                150L
            )
        } else {
            binding.mapButton.imageTintList =
                ContextCompat.getColorStateList(context, R.color.white)
            ViewUtils.fadeOut(
                binding.mapBorder,
                150L
            )
        }
        // Each toggle is saved through the presenter for this unit and channel, and showMap is
        // updated to match.
        saveMapVisible(show)
    }

    private fun restoreControlsVisibility(savedInstanceState: Bundle, view: View) {
        // Defaults to visible when the saved state has no entry.
        controlsVisible = savedInstanceState.getBoolean("KEY_CONTROLS_VISIBLE", true)
        if (controlsVisible) {
            ViewUtils.show(binding.appBar)
            ViewUtils.show(binding.footer)
        } else {
            ViewUtils.hide(binding.appBar)
            ViewUtils.hide(binding.footer)
        }
    }

    private fun showControls() {
        if (view == null) return
        controlsVisible = true
        ViewUtils.fadeIn(
            binding.appBar,
            300L
        )
        ViewUtils.fadeIn(
            binding.footer,
            300L
        )
        val layoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        // Compared with half of this limit to tell whether the preview is in the upper or lower
        // half.
        val bottomLimit = binding.mapBorder.measuredHeight - layoutParams.bottomMargin
        // Keep the map preview on the half of the screen it is currently in, clear of the controls
        if (binding.mapContainer.y + binding.mapContainer.height / 2 >= bottomLimit / 2) {
            // A lower-half preview rises above the footer. For example, with root 2340, footer
            // 168, preview 600 and a 24 px margin, y = 2340 - 168 - 600 - 24 = 1548.
            binding.mapContainer.animate()
                .y(
                    (binding.root.height - binding.footer.height)
                            .toFloat() - binding.mapContainer.height - ViewUtils.dpToPx(
                        DEFAULT_MARGIN.toFloat()
                    )
                )
                .setDuration(300L)
                .start()
            binding.mapContainerClicker.animate()
                .y(
                    (binding.root.height - binding.footer.height)
                            .toFloat() - binding.mapContainer.height - ViewUtils.dpToPx(
                        DEFAULT_MARGIN.toFloat()
                    )
                )
                .setDuration(300L)
                .start()
        } else {
            // An upper-half preview moves below a footer-height band plus the margin; with the
            // same numbers, y = 168 + 24 = 192.
            binding.mapContainer.animate()
                .y(binding.footer.height.toFloat() + ViewUtils.dpToPx(DEFAULT_MARGIN.toFloat()))
                .setDuration(300L)
                .start()
            binding.mapContainerClicker.animate()
                .y(binding.footer.height.toFloat() + ViewUtils.dpToPx(DEFAULT_MARGIN.toFloat()))
                .setDuration(300L)
                .start()
        }
    }

    private fun hideControls() {
        if (view == null) return
        controlsVisible = false
        ViewUtils.fadeOut(
            binding.appBar,
            300L
        )
        ViewUtils.fadeOut(
            binding.footer,
            300L
        )
        val layoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        val bottomLimit = binding.mapBorder.measuredHeight - layoutParams.bottomMargin
        // Move the map preview to the screen edge of the half it is currently in
        if (binding.mapContainer.y + binding.mapContainer.height / 2 >= bottomLimit / 2) {
            // With the controls gone, a lower-half preview moves flush to the bottom edge: 2340 -
            // 600 = 1740 with the numbers above.
            binding.mapContainer.animate()
                .y(binding.root.height.toFloat() - binding.mapContainer.height)
                .setDuration(300L)
                .start()
            binding.mapContainerClicker.animate()
                .y(binding.root.height.toFloat() - binding.mapContainer.height)
                .setDuration(300L)
                .start()
        } else {
            // An upper-half preview moves to the very top once the controls are hidden.
            binding.mapContainer.animate()
                .y(0f)
                .setDuration(300L)
                .start()
            binding.mapContainerClicker.animate()
                .y(0f)
                .setDuration(300L)
                .start()
        }
    }

    private fun updateMapBorder(view: View) {
        // Does nothing while the map should be shown; otherwise it resets the button tint and
        // hides the border without animation.
        if (showMap) return
        binding.mapButton.imageTintList = ContextCompat.getColorStateList(
            activity!!, R.color.white
        )
        ViewUtils.hide(binding.mapBorder)
    }

    private fun saveMapVisible(visible: Boolean) {
        // unitId and channelId must be non-null here, or the assertions throw.
        presenter.updateCameraVisibility(visible, unitId!!, channelId!!)
        showMap = visible
    }

    // Drags the map preview inside the border and snaps it to the nearest corner on release
    private fun setupMapDrag(parent: View) {
        binding.mapContainerClicker.setOnTouchListener { layer, event ->
            val layoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            // The drag area is computed again on every event from the current border geometry and
            // the clicker size.
            val topBoundary = binding.mapBorder.y - layoutParams.topMargin
            val bottomBoundary = binding.mapBorder.y + binding.mapBorder.measuredHeight - layoutParams.bottomMargin - layer.measuredHeight
            val rightBoundary = binding.mapBorder.width.toFloat() - layer.width
            val controlsHeight = binding.footer.height
            var newX = 0f
            var newY = 0f

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Stores the offset between the layer position and the finger's raw screen
                    // position, so the layer moves with the finger without jumping.
                    dragOffsetX = layer.x - event.rawX
                    dragOffsetY = layer.y - event.rawY
                    dragState = MotionEvent.ACTION_DOWN
                    isDragging = true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val centerX = layer.x + layer.width / 2
                    // The corner is chosen from the layer centre against half of the border size,
                    // less its end and bottom margins.
                    val isRight = centerX >= (binding.mapBorder.width - layoutParams.marginEnd) / 2
                    val centerY = layer.y + layer.height / 2
                    val isBottom = centerY >= (binding.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2
                    if (isRight && isBottom) {
                        // Bottom corners pull up by the footer height plus 8 dp, and top corners
                        // push down by the same amount. animateMapPosition applies this only while
                        // the controls are visible.
                        animateMapPosition(parent, rightBoundary, bottomBoundary, -controlsHeight - ViewUtils.dpToPx(8f))
                    } else if (isRight && !isBottom) {
                        animateMapPosition(parent, rightBoundary, topBoundary, controlsHeight + ViewUtils.dpToPx(8f))
                    } else if (!isRight && isBottom) {
                        animateMapPosition(parent, 0f, bottomBoundary, -controlsHeight - ViewUtils.dpToPx(8f))
                    } else {
                        animateMapPosition(parent, 0f, topBoundary, controlsHeight + ViewUtils.dpToPx(8f))
                    }
                    isDragging = false
                    // The auto-hide that a tap cancelled is scheduled again after every drag.
                    handler.postDelayed(hideControlsRunnable, 3500)
                }

                MotionEvent.ACTION_MOVE -> {
                    newY = event.rawY + dragOffsetY
                    newX = event.rawX + dragOffsetX
                    // While controls are visible, the band that is kept clear at the top and
                    // bottom is the footer height plus 8 dp; for example 168 + 24 = 192 px.
                    val footerOffset = if (controlsVisible) (controlsHeight + ViewUtils.dpToPx(8f)).toFloat() else 0f
                    val minY = topBoundary + footerOffset
                    val maxY = bottomBoundary - footerOffset
                    // Clamps y to [minY, maxY] and x to [0, rightBoundary], so the preview cannot
                    // leave the border area.
                    newY = if (newY < minY) minY else if (newY > maxY) maxY else newY
                    newX = if (newX < 0) 0f else if (newX > rightBoundary) rightBoundary else newX
                    // Both the map and its touch layer get the same translation so they stay
                    // stacked.
                    for (view in listOf(binding.mapContainer, layer)) {
                        view.translationY = newY
                        view.translationX = newX
                    }
                }
            }
            // Returning true consumes every touch, so the drag keeps receiving move and up events.
            true
        }
    }

    private fun animateMapPosition(mapLayer: View, x: Float, y: Float, modY: Int) {
        // The vertical shift is ignored when the controls are hidden. For example, a bottom-right
        // snap with modY -192 ends at bottomBoundary - 192 only while the controls show.
        val footerOffset = if (controlsVisible) modY else 0
        val animatorSet = AnimatorSet()
        // Four animators run together over 300 ms with linear timing, moving the map and its touch
        // layer as one.
        val translationY = ObjectAnimator.ofFloat(binding.mapContainer, "translationY", binding.mapContainer.y, y + footerOffset)
        val translationX = ObjectAnimator.ofFloat(binding.mapContainer, "translationX", binding.mapContainer.x, x)
        val translationYLayer = ObjectAnimator.ofFloat(binding.mapContainerClicker, "translationY", binding.mapContainerClicker.y, y + footerOffset)
        val translationXLayer = ObjectAnimator.ofFloat(binding.mapContainerClicker, "translationX", binding.mapContainerClicker.x, x)
        animatorSet.playTogether(translationX, translationY, translationXLayer, translationYLayer)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 300L
        animatorSet.start()
    }

    override fun createPresenter(): VideoMapPresenter {
        return services.videoMapPresenter()
    }

    override fun showUnit(unitModel: UnitModel) {
        // Models without a unit are ignored. The first model is kept, and later ones only replace
        // its unit field.
        if (unitModel.unit == null) return
        if (this.unitModel == null) {
            this.unitModel = unitModel
        } else {
            this.unitModel?.unit = unitModel.unit
        }
        // Before the map controller exists, the model is only stored and no marker is drawn.
        val controller = mapController ?: return
        // The marker is created selected, added, and then selected again through the controller; a
        // null marker stops the method.
        val marker = controller.createUnitMarker(this.unitModel!!, true) ?: return
        marker.isSelected = true
        mapController?.addUnitMarkers(listOf(marker))
        mapController?.selectUnitMarker(marker, true)
    }

    /**
     * The preview map shows no address, and the unit is loaded onto it; later UNIT_UPDATE events
     * move its marker.
     */
    override fun onMapReady() {
        mapController?.setAddressVisible(false)
        presenter.onUnitSettingsUpdated(unitId!!)
    }

    companion object {
        /**
         * Used in dp through ViewUtils.dpToPx as the gap between the preview and the footer in
         * showControls.
         */
        private const val DEFAULT_MARGIN = 8
    }
}
