/*
 * Shows a two-column grid of one unit's camera streams, with an optional map above it that marks
 * the unit. Settings from the presenter decide whether the map is mounted and which cameras fill
 * the grid. Opening a camera full screen hides the grid and asks the presenter to start the
 * stream, and the listener callback shows the grid again. When the network drops, the channels of
 * tiles that were playing are recorded in playingViews and every tile is released. When it
 * returns, those channels are restarted after a short delay, and the record survives view-state
 * saves as JSON.
 */
package app.streaming

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.StreamsBinding
import app.model.UnitModel
import app.tracking.BaseMapController
import app.tracking.MapCallbacks
import app.ui2.NetworkStateView
import app.ui2.BaseViewStateFragment
import app.utils.ViewUtils
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import entities.UnitMarker
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

class StreamsFragment(
    unitId: Long,
    unitName: String?,
    unit: UnitModel?
) : BaseViewStateFragment<VideoMapView, CameraStreamView, VideoMapState>(), VideoMapView, MapCallbacks, StreamFullScreenFragment.StreamStateListener {

    private var mapOverlay: UnitMarker? = null
    private var unitModel: UnitModel? = unit
    private lateinit var binding: StreamsBinding
    private var mapController: BaseMapController? = null
    private var mapInitialized: Boolean = false
    private var adapter: CameraListAdapter? = null
    /**
     * Pairs of (adapter position, channel id) for tiles that were playing or loading when the
     * network last dropped. They are filled by collectPlayingViews, trimmed by
     * onStreamStateChanged, replayed by scheduleRestore and persisted in onSaveViewState.
     */
    private var playingViews: MutableList<Pair<Int, Int>> = mutableListOf()


    /**
     * Writes the constructor values into args under the same keys the Bundle constructor reads, so
     * the fragment can be rebuilt from its args alone.
     */
    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putParcelable("key_unit", unitModel)
    }

    constructor(args: Bundle) : this(
        args.getLong("UnitId"),
        args.getString("UnitName"),
        args.getParcelable("key_unit")
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedState: Bundle?): View {
        binding = StreamsBinding.inflate(inflater, container, false)
        // Runs after inflation because setupRecycler reads binding.streamsRecycler.
        setupRecycler()
        return binding.root
    }

    override fun setNetworkAvailable(networkAvailable: Boolean) {
        if (view == null) return
        // On reconnect, the map child is told first, the unit is reloaded, and the lost streams
        // are restarted. On loss, the presenter stops first, then the playing tiles are recorded
        // before they are released.
        if (networkAvailable) {
            setMainMapVisible(networkAvailable)
            presenter.onUnitUpdate(args.getLong("UnitId"))
            scheduleRestore()
        } else {
            presenter.stopAll()
            collectPlayingViews()
        }
    }

    private fun setupMap() {
        if (view == null) return
        ViewUtils.show(binding.mapContainer)
        binding.mapContainer.setOnClickListener {
            mapController?.onSetVisible(true)
        }
        // The child router is kept on back press by setPopsLastView(false), so the map root stays
        // mounted.
        getChildRouter(binding.mapContainer)
            .setPopsLastView(false)
            .also { router ->
                router.setRoot(
                    RouterTransaction.with(BaseMapController(false))
                        .tag("LiveStreamMapController")
                )
                // Looks the controller up by the tag just given to the root transaction.
                initMapController(router)
            }
    }

    private fun initMapController(router: Router) {
        val mapController = router.getControllerWithTag("LiveStreamMapController") as BaseMapController
        mapController.setZoomControlHidden(true)
        mapController.setMapReadyListener(this)
        mapController.setMapTapListener(null)
        // Forces visibility only while the map has not loaded yet.
        if (!mapController.isMapLoaded) mapController.onSetVisible(true)
        this.mapController = mapController
    }

    private fun setMainMapVisible(visible: Boolean) {
        val mapRouter = getChildRouter(binding.mapContainer)
        // Only the top controller of the map router is told. An empty backstack, as when the map
        // was never set up, makes this a no-op.
        if (mapRouter.backstack.isNotEmpty()) {
            if (mapRouter.backstack.last().controller is NetworkStateView) {
                (mapRouter.backstack.last().controller as NetworkStateView).setNetworkAvailable(visible)
            }
        }
    }


    override fun showStreamSettings(settings: UnitStreamsSettings) {
        if (settings.isMainMapVisible)
            // setupMap runs 300 ms later and checks for a view itself, since the view may be gone
            // by then.
            Handler(Looper.getMainLooper()).postDelayed({
                setupMap()
            }, 300)
        else hideMap()
        // Only cameras flagged visible reach the grid. An empty list clears it.
        adapter?.submitList(settings.camerasList.filter { it.isVisible })
    }

    private fun hideMap() {
        if (view == null) return
        ViewUtils.hide(binding.mapContainer)
    }

    private fun setupRecycler() {
        adapter = CameraListAdapter(
            onStreamError = { message ->
                showMessage(message)
            },
            unit = unitModel!!,
            onFullScreen = { streamLink, unitId, channelId, channelName ->
                binding.streamsRecycler.visibility = View.GONE
                presenter.startStream(
                    streamLink = streamLink,
                    unitId = unitId,
                    streamId = channelId,
                    streamName = channelName,
                    fragment = this
                )
            }
        )
        binding.streamsRecycler.apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = this@StreamsFragment.adapter
            itemAnimator = null
            isFocusableInTouchMode = false
            isFocusable = false
        }

        // Any insertion, such as a freshly submitted list, scrolls the grid back to its first
        // tile.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                binding.streamsRecycler.scrollToPosition(0)
            }
        })
    }

    override fun showUnit(unit: UnitModel) {
        // Only the unit and its position are copied into the held model. The call does nothing
        // when either side is missing.
        if (unit.unit == null || unitModel == null) return
        unitModel?.unit = unit.unit
        unitModel?.position = unit.position
        // The marker is built from the merged model, then added and selected on the map.
        val marker = mapController?.createUnitMarker(unitModel!!, true)
        marker?.isSelected = true
        marker?.let {
            mapController?.addUnitMarkers(listOf(marker))
            mapController?.selectUnitMarker(marker, true)
        }
    }


    override fun createViewState(): VideoMapState = VideoMapState()


    override fun createPresenter(): CameraStreamView = services.cameraStreamPresenter()


    /**
     * Releases the stream view of every bound tile and forgets playingViews, so a later reconnect
     * restarts nothing. Unbound positions give no view holder and are skipped.
     */
    fun stopAllStreams() {
        if (view == null) return
        playingViews.clear()
        val itemCount: Int = binding.streamsRecycler.adapter?.itemCount ?: 0
        for (i in 0..itemCount) {
            val viewHolder = binding.streamsRecycler.findViewHolderForAdapterPosition(i) as? CameraListAdapter.CameraViewHolder
            val view = viewHolder?.binding?.streamView
            view?.release()
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Returns the map controller to a plain state: hidden, no top controls, zero padding,
        // address shown.
        mapController?.let { mapController ->
            mapController.onSetVisible(false)
            mapController.setTopControlsVisible(false)
            if (!mapInitialized) {
                mapOverlay?.let {
                    mapController.selectUnitMarker(it, true)
                }
            }
            mapController.setMapPadding(0, 0, 0, 0)
            mapController.setAddressVisible(true)
        }
        // After the first destroy, later destroys skip the overlay reselection above.
        mapInitialized = true
        // Re-adds the unit marker on the map that was just reset.
        showUnit(unitModel!!)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        // A missing or empty string leaves the current playingViews untouched.
        savedViewState.getString("KEY_PLAYING_VIEWS")?.let {
            if (it.isNotEmpty()) {
                playingViews = Gson().fromJson(it, object : TypeToken<MutableList<Pair<Int, Int>>>() {}.type)
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (unitModel != null) presenter.setUnit(unitModel!!)
        // Settings changes and unit updates are heard from the first showing on.
        presenter.onUnitUpdate(args.getLong("UnitId"))
    }

    override fun onActivityPaused(activity: Activity) {
        if (unitModel != null) presenter.setUnit(unitModel!!)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        if (playingViews.isNotEmpty()) {
            outState.putString("KEY_PLAYING_VIEWS", Gson().toJson(playingViews))
        }
    }

    override fun onStreamStateChanged(
        stopped: Boolean,
        channelId: Int,
    ) {
        // Told on leaving full screen, which hid the grid.
        if (view != null) ViewUtils.show(binding.streamsRecycler)
        // Drops the first entry for the stopped channel so it is not restarted on reconnect. For
        // example, [(0,5),(3,7)] with channel 7 stopped becomes [(0,5)].
        if (stopped) {
            val element = playingViews.firstOrNull { it.second == channelId }
            val index = playingViews.indexOf(element)
            if (index >= 0) playingViews.removeAt(index)
        }
    }


    private fun collectPlayingViews() {
        if (view == null) return
        playingViews.clear()
        // Only tiles whose view holders are currently bound can be inspected. Others yield null
        // and are skipped.
        val itemCount = binding.streamsRecycler.adapter!!.itemCount
        for (i in 0..itemCount) {
            val viewHolder = binding.streamsRecycler.findViewHolderForAdapterPosition(i) as? CameraListAdapter.CameraViewHolder
            val streamView = viewHolder?.binding?.streamView
            val chId = streamView?.chId
            // Records the tile only while its stream is playing or loading, keyed by its adapter
            // position.
            if (streamView?.isPlayingOrLoading() == true) {
                playingViews.add(Pair(i, chId!!))
            }
            // Every bound tile is released whether it was playing or not, and the grid stays
            // hidden until scheduleRestore shows it.
            streamView?.release()
        }
        ViewUtils.hide(binding.streamsRecycler)
    }

    private fun scheduleRestore() {
        if (view == null) return
        // Restart the streams that were playing before the connection was lost
        Handler(Looper.getMainLooper()).postDelayed({
            playingViews.forEach {
                if (viewState != null) {
                    val viewHolder = binding.streamsRecycler.findViewHolderForAdapterPosition(it.first) as? CameraListAdapter.CameraViewHolder
                    val streamView = viewHolder?.binding?.streamView
                    streamView?.startStream(unitModel!!.id, it.second) { message ->
                        showMessage(message)
                    }
                }
            }
        }, 100)
        // The grid is shown at once, before the delayed restarts run.
        ViewUtils.show(binding.streamsRecycler)
    }

    /** The stream map shows no address, only the unit's marker. */
    override fun onMapReady() {
        mapController?.setAddressVisible(false)
        // Places the unit marker now that the map can take it.
        unitModel?.let { showUnit(it) }
    }

    companion object
}
