/*
 * Shows a monitoring dashboard with two lists: up to three geofences with their unit counts, and a
 * two-column grid of unit statuses with counts. Both adapters are filled with placeholder rows
 * when the view is created, so the screen has a skeleton before data arrives. The presenter later
 * pushes real data through showUnitGroups and showGroups, which replace the adapter contents.
 * onViewCreated starts the presenter through setOfflineMode(true), and each visibility change
 * rebinds the lists and asks the presenter to refresh. Taps on rows and on the unit-groups button
 * hand the bound pairs back to the presenter.
 */
package app.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import status.UnitStatus
import model.GeoFence2
import app.model.UnitModel
import app.utils.ViewUtils
import common.dimenPx
import common.hide
import common.show
import br.rastreasul.rastreasul.R
import databinding.FragmentUnitsDashboardBinding
import databinding.ItemGeofenceBinding
import databinding.ItemStateBinding
import app.ui2.BaseViewStateFragment

/**
 * Acts as the MonitorView for its presenter; binding is assigned in onCreateView, and most view
 * callbacks return early once view is null, so they never touch a binding whose view is gone.
 */
class UnitsDashboardFragment :
    BaseViewStateFragment<MonitorView, MonitorPresenter, TimelineView2>(),
    MonitorView {
    private lateinit var binding: FragmentUnitsDashboardBinding

    /**
     * Created in onCreateView and kept afterwards, so setupRecyclerViews reattaches the same
     * adapter with its current items instead of building a new one.
     */
    private var geofenceAdapter: GeofenceAdapter? = null
    private var stateAdapter: StateAdapter? = null

    /**
     * One shared decoration for the two-column grid, spaced by 12dp with no outer edge spacing;
     * because it is a single object it can be removed and re-added without piling up.
     */
    private val itemDecoration = TimelineController(
        spanCount = 2,
        spanSpacing = ViewUtils.dpToPx(dp = 12.0f),
        includeEdge = false,
    )

    /**
     * Network availability switches the presenter's automatic refresh on or off.
     */
    override fun setNetworkAvailable(networkAvailable: Boolean) {
        presenter.setAutoRefresh(networkAvailable)
    }

    override fun createPresenter(): MonitorPresenter {
        return services.monitorPresenter()
    }

    override fun createViewState(): TimelineView2 {
        return TimelineView2()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUnitsDashboardBinding.inflate(
            inflater,
            container,
            false
        )
        // The adapters must exist before the lists below are given them.
        initGeofenceAdapter()
        initStateAdapter()

        binding.geofenceList.apply {
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
            adapter = geofenceAdapter
            // Turns off nested-scrolling dispatch for this list.
            ViewCompat.setNestedScrollingEnabled(
                this,
                false
            )
        }

        binding.stateList.apply {
            layoutManager = GridLayoutManager(
                context,
                2
            )
            adapter = stateAdapter
            ViewCompat.setNestedScrollingEnabled(
                this,
                false
            )
            // addItemDecoration appends, so removing this same instance first keeps exactly one
            // copy on the grid however often the setup runs.
            removeItemDecoration(itemDecoration)
            addItemDecoration(itemDecoration)
        }

        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Passing true is what makes the presenter start the screen; see setOfflineMode.
        setOfflineMode(offlineMode = true)
    }

    /**
     * Seeds six placeholder pairs of an empty geofence and no units; replaceItems keeps only the
     * first three, so three skeleton rows appear, and since each unit list is empty bindItem
     * leaves them in the gray placeholder look.
     */
    private fun initGeofenceAdapter() {
        geofenceAdapter = GeofenceAdapter()
        val geoFence = GeoFence2.empty()

        geofenceAdapter!!.replaceItems(
            listOf(
                Pair(
                    geoFence, mutableListOf()
                ),
                Pair(
                    geoFence, mutableListOf()
                ),
                Pair(
                    geoFence, mutableListOf()
                ),
                Pair(
                    geoFence, mutableListOf()
                ),
                Pair(
                    geoFence, mutableListOf()
                ),
                Pair(
                    geoFence, mutableListOf()
                )
            )
        )
    }

    /**
     * Seeds eight null-status placeholders, four rows of two in the grid; bindItem returns at once
     * for a null status, so these cells keep the layout as inflated.
     */
    private fun initStateAdapter() {
        stateAdapter = StateAdapter()

        stateAdapter!!.replaceItems(
            listOf(
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList())
            )
        )
    }

    /**
     * This screen shows no refresh indicator, so the call is ignored.
     */
    override fun setRefreshing(refreshing: Boolean) = Unit

    override fun showEmpty() {
        // Presenter callbacks can arrive after the view is destroyed; the call is then dropped.
        if (view == null) {
            return
        }

        binding.emptyView.show()
    }

    override fun showUnitGroups(zones: List<Pair<GeoFence2, List<UnitModel>>>) {
        if (view == null) {
            return
        }

        // The listener captures this zones list; each call sets a new listener, so the button
        // opens the latest groups.
        binding.unitGroupsButton.setOnClickListener {
            presenter.showUnitsWithGroups(zones)
        }

        geofenceAdapter?.replaceItems(zones)
    }

    override fun showGroups(states: List<Pair<UnitStatus?, List<UnitModel>>>) {
        stateAdapter?.replaceItems(states)
    }

    override fun hideProgress() {
        if (view == null) {
            return
        }

        binding.progressView.hide()
    }

    /**
     * Rebinds both lists and refreshes whatever the value of visible.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        setupRecyclerViews()
        presenter.refresh()
    }

    private fun setupRecyclerViews() {
        if (view == null) {
            return
        }

        binding.geofenceList.apply {
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
            adapter = geofenceAdapter
            ViewCompat.setNestedScrollingEnabled(
                this,
                false
            )
        }

        binding.stateList.apply {
            layoutManager = GridLayoutManager(
                context,
                2
            )
            adapter = stateAdapter
            ViewCompat.setNestedScrollingEnabled(
                this,
                false
            )
            removeItemDecoration(itemDecoration)
            addItemDecoration(itemDecoration)
        }
    }

    override fun setOfflineMode(offlineMode: Boolean) {
        // Only true has an effect; false leaves the presenter as it is.
        if (offlineMode) {
            presenter.onScreenStarted()
        }
    }

    override fun reload() {
        presenter.refresh()
    }

    inner class GeofenceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Never holds more than three entries, because replaceItems trims its input.
         */
        private var items: MutableList<Pair<GeoFence2, List<UnitModel>>> =
            mutableListOf<Pair<GeoFence2, List<UnitModel>>>()

        fun replaceItems(items: List<Pair<GeoFence2, List<UnitModel>>>) {
            this.items.clear()
            // Only the first three geofences are listed
            this.items.addAll(elements = items.take(n = 3))
            notifyDataSetChanged()
        }

        inner class GeofenceViewHolder(itemBinder: ItemGeofenceBinding) :
            RecyclerView.ViewHolder(itemBinder.root) {
            private val binding = itemBinder
            lateinit var item: Pair<GeoFence2, List<UnitModel>>

            /**
             * Starts by resetting the row to the placeholder look (gray circle, hidden title and
             * count, visible more button), because holders are recycled and a previous real row
             * may have changed them.
             */
            fun bindItem(item: Pair<GeoFence2, List<UnitModel>>) {

                ViewUtils.hide(view = binding.titleStub)
                ViewUtils.hide(view = binding.unitsInGeoFenceCountStub)
                binding.geofenceIcon.background = binding.root.context.getDrawable(R.drawable.gray_circle)
                ViewUtils.show(view = binding.geoFenceMoreButton)

                // A geofence with id 0 gets no click handling; the listener is cleared explicitly
                // since a recycled holder may still carry one from a real row.
                if (item.first.id != 0L) {
                    binding.root.setOnClickListener {
                        presenter.showSingleUnit(item)
                    }
                } else {
                    binding.root.setOnClickListener(null)
                }

                // A geofence with no units stays in the placeholder look and item is left
                // unassigned.
                if (item.second.isEmpty()) {
                    return
                }

                this.item = item

                // A custom icon is loaded at the list item image size, with iconResId() passed
                // alongside it; without one the resource icon is set directly.
                if (item.first.icon != null) {

                    binding.geofenceIcon.loadIcon(
                        item.first.icon,
                        item.first.iconResId(),
                        binding.root.context.dimenPx(R.dimen.default_list_item_image_size)
                    )
                } else {

                    binding.geofenceIcon.setImageDrawable(
                        binding.root.context.getDrawable(item.first.iconResId())
                    )
                }

                binding.geofenceName.text = item.first.name
                binding.unitsInGeoFenceCount.text = ViewUtils.formatNumber(item.second.size)

                ViewUtils.show(view = binding.titleStub)
                ViewUtils.show(view = binding.unitsInGeoFenceCountStub)

                // Swapping the gray circle for the unit icon background and hiding the more button
                // marks the row as real data.
                binding.geofenceIcon.background = binding.root.context.getDrawable(
                    R.drawable.unit_icon_circle_background
                )
                ViewUtils.hide(binding.geoFenceMoreButton)

                // The divider shows only on the row equal to the last item; Pair compares by
                // value, so an earlier row equal to the last one would show it too.
                if (item == items.last()) {
                    ViewUtils.show(binding.geofenceDivider)
                } else {
                    ViewUtils.hide(binding.geofenceDivider)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeofenceViewHolder {
            val binding = ItemGeofenceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return GeofenceViewHolder(binding)
        }

        override fun getItemCount() = items.size

        /**
         * Only holders created by this adapter are bound; any other holder type is left alone.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is GeofenceViewHolder) {
                holder.bindItem(items[position])
            }
        }
    }

    inner class StateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Unlike the geofence adapter, keeps every status pair it is given.
         */
        private var items: MutableList<Pair<UnitStatus?, List<UnitModel>>> =
            mutableListOf<Pair<UnitStatus?, List<UnitModel>>>()

        fun replaceItems(items: List<Pair<UnitStatus?, List<UnitModel>>>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        inner class StateViewHolder(itemBinding: ItemStateBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {
            private val binding = itemBinding
            lateinit var item: Pair<UnitStatus?, List<UnitModel>>

            /**
             * A null status, as in the placeholders, leaves the cell untouched and item
             * unassigned.
             */
            fun bindItem(item: Pair<UnitStatus?, List<UnitModel>>) {

                if (item.first == null) {
                    return
                }

                this.item = item

                // Shown for every status first; only STATIONARY_IGNITION_ON hides them again
                // below.
                ViewUtils.show(view = binding.keyIcon)
                ViewUtils.show(view = binding.keyIconWhiteCircle)

                // STATIONARY_IGNITION_ON sets no drawable or colour, so it takes these defaults
                // and differs from STATIONARY only in that the key icon and its white circle are
                // hidden.
                var text: String?
                var drawableRes = R.drawable.ic_stationary
                var colorRes = R.color.text_critical

                when (item.first) {
                    UnitStatus.ONLINE -> {
                        text = binding.root.context?.getString(R.string.online)
                        drawableRes = R.drawable.ic_online
                        colorRes = R.color.text_success
                    }

                    UnitStatus.OFFLINE -> {
                        text = binding.root.context?.getString(R.string.offline)
                        drawableRes = R.drawable.ic_offline
                        colorRes = R.color.text_secondary
                    }

                    UnitStatus.NO_MESSAGES -> {
                        text = binding.root.context?.getString(R.string.dashboard_no_messages)
                        drawableRes = R.drawable.ic_no_message
                        colorRes = R.color.text_secondary
                    }

                    UnitStatus.NO_CURRENT_DATA -> {
                        text = binding.root.context?.getString(R.string.dashboard_no_actual_state)
                        drawableRes = R.drawable.ic_no_actual
                        colorRes = R.color.text_secondary
                    }

                    UnitStatus.DATA_DETERMINED_BY_LBS -> {
                        text = binding.root.context?.getString(R.string.dashboard_lbs_detected_data)
                        drawableRes = R.drawable.ic_lbs
                        colorRes = R.color.text_warning
                    }

                    UnitStatus.STATIONARY_IGNITION_ON -> {
                        text = binding.root.context?.getString(R.string.dashboard_stationary_ignition_on)
                        ViewUtils.hide(view = binding.keyIcon)
                        ViewUtils.hide(view = binding.keyIconWhiteCircle)
                    }

                    UnitStatus.MOVING -> {
                        text = binding.root.context?.getString(R.string.dashboard_moving)
                        drawableRes = R.drawable.ic_moving
                        colorRes = R.color.text_success
                    }

                    UnitStatus.STATIONARY -> {
                        text = binding.root.context?.getString(R.string.dashboard_stationary)
                        drawableRes = R.drawable.ic_stationary
                        colorRes = R.color.text_critical
                    }

                    else -> {
                        text = ""
                        drawableRes = 0
                        colorRes = 0
                    }
                }

                var words = ""
                // Break the status label over two lines
                text?.split(" ")!!.apply {
                    take(n = 2).forEach { word ->
                        words += " $word"
                    }
                    // Two words break between them, so "A B" becomes "A\nB". With three or more
                    // words the first two stay on line one and the rest move down, but only when
                    // the second word is longer than two characters: "No current data" becomes "No
                    // current\ndata", while "Data by LBS" keeps one line because "by" has two
                    // characters. A single word is unchanged.
                    text = if (size == 2) {
                        "${this[0]}\n${this[1]}"
                    } else if (size > 2 && this[1].length > 2) {
                        "${this[0]} ${this[1]}\n${drop(n = 2).joinToString(separator = " ")}"
                    } else {
                        text
                    }
                }

                binding.stateText.text = text
                // The colour resource is resolved against the item's context so the label follows
                // the chosen status colour.
                binding.stateText.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        colorRes
                    )
                )

                ViewUtils.show(binding.cardTitleStub)
                // The count is the number of units grouped under this status, formatted by
                // ViewUtils.
                binding.unitsCount.text = ViewUtils.formatNumber(item.second.size)
                ViewUtils.show(binding.unitsCountStub)
                binding.stateIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context,
                        drawableRes
                    )
                )
                // Tapping a status cell passes its status and unit list to the presenter.
                binding.root.setOnClickListener {
                    presenter.showGroupUnits(item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder {
            val binding = ItemStateBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return StateViewHolder(binding)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only holders created by this adapter are bound; any other holder type is skipped.
            if (holder is StateViewHolder) {
                holder.bindItem(items[position])
            }
        }
    }
}
