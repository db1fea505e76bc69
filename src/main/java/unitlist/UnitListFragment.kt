/*
 * Shows the units of one geofence as a searchable list and turns row taps and popup-menu choices
 * into presenter calls. The fragment keeps the geofence and unit list, hands them to the presenter
 * on visibility change and reload, and gets rows back through showUnits, which feeds the inner
 * UnitAdapter. Each row's holder sends a plain click (menu id 0) and every popup-menu choice
 * through one OnEventClickListener, whose when-branch picks the action. The geofence and units are
 * written to the saved view state and read back under fixed keys.
 */
package unitlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import access.AccessFlags
import app.feedback.PopupMenus
import app.ui2.BaseViewStateFragment
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SearchView
import app.commands.CommandRequest
import common.BaseListAdapter
import common.BindableViewHolder
import common.OnEventClickListener
import app.utils.ViewUtils
import databinding.UnitItemBinding
import databinding.UnitListBinding
import model.GeoFence2
import app.model.UnitModel
import java.util.Locale

class UnitListFragment: BaseViewStateFragment<UnitListView, UnitListPresenter, UnitListModel>, UnitListView {

    companion object

    private lateinit var binding: UnitListBinding

    /**
     * Null until it is set by the first constructor or restored from saved state; the !! uses
     * below throw while it is still null.
     */
    private var geoFence: GeoFence2? = null

    /**
     * Last list given to the constructor or to showUnits; it is passed back to the presenter and
     * saved as a parcelable array.
     */
    private var units: List<UnitModel>? = null

    /**
     * Blocks repeated plain clicks: set just before showUnitMenu and cleared only in
     * setNetworkAvailable while an activity is attached.
     */
    var navigating = false

    var adapter: UnitAdapter? = null
        private set

    // Constructor with geoFence and units parameters
    constructor(geoFence: GeoFence2, units: List<UnitModel>) : super() {
        this.geoFence = geoFence
        this.units = units
    }

    // Constructor with args Bundle
    constructor(args: Bundle) : super()

    override fun createPresenter(): UnitListPresenter {
        return services.unitListPresenter()
    }

    override fun createViewState(): UnitListModel {
        return UnitListModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false so the container adds the root itself; every later
        // use of binding needs this call to have run first.
        binding = UnitListBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { view ->
            navigateBack(view)
        }

        val recyclerView: RecyclerView = binding.unitsRecyclerView
        val unitListFragmentListener: OnEventClickListener<UnitModel> =
            object : OnEventClickListener<UnitModel> {
                override fun onItemClick(item: UnitModel, view: View, menu: Int) {
                    when (menu) {
                        `br`.rastreasul.rastreasul.R.id.copyCoordinates -> {
                            // Locale.US keeps a dot as the decimal separator, so -23.5 and -46.25
                            // become "-23.5000000, -46.2500000"; a missing position prints null in
                            // its slot.
                            val text: String = String.format(
                                Locale.US,
                                "%.7f, %.7f",
                                item.position?.latitude,
                                item.position?.longitude
                            )
                            presenter.copyText(text)
                        }
                        `br`.rastreasul.rastreasul.R.id.itemNavigationApps -> {
                            presenter.openNavigation(item.position?.latitude, item.position?.longitude)
                        }
                        `br`.rastreasul.rastreasul.R.id.itemShareLocation -> {
                            presenter.shareLocation(longArrayOf(item.id))
                        }
                        `br`.rastreasul.rastreasul.R.id.itemSendCommand -> {
                            // Unchecked cast: this branch works only when the fragment is hosted
                            // by a MainActivity.
                            val activity = getActivity() as MainActivity
                            activity.pushController(CommandRequest(longArrayOf(item.id)))
                        }
                        `br`.rastreasul.rastreasul.R.id.itemBuildTrack -> {
                            presenter.buildTrack(item)
                        }
                        `br`.rastreasul.rastreasul.R.id.itemEditUnit -> {
                            presenter.editUnit(item)
                        }
                        `br`.rastreasul.rastreasul.R.id.itemMakeReport -> {
                            val ids = listOfNotNull(item.id, null)
                            presenter.makeReport(ids)
                        }
                        else -> {
                            // A plain item click arrives with menu id 0
                            if (navigating) return
                            navigating = true
                            presenter.showUnitMenu(
                                item.id,
                                item.name,
                                item
                            )
                        }
                    }
                }
            }

        // Built here, after the view exists, so code that reads adapter treats it as nullable.
        adapter = UnitAdapter(unitListFragmentListener)
        recyclerView.layoutManager = LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                // Each change to the query filters the adapter's items again.
                adapter?.getFilter()?.filter(query)
            }
        })
        return binding.root
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        // Needs geoFence to be set; the presenter gets the current units, which may still be null.
        presenter.showGeoFenceUnits(geoFence!!, units)
    }

    override fun setNetworkAvailable(state: Boolean) {
        // Runs the implementation inherited through UnitListView before asking the presenter to
        // refresh the geofence for the new state.
        super<UnitListView>.setNetworkAvailable(state)
        presenter.updateGeoFence(state, geoFence!!)
        if (getActivity() != null) {
            // Plain clicks are allowed again only while the fragment is attached to an activity.
            navigating = false
        }
    }

    override fun reload() {
        presenter.showGeoFenceUnits(geoFence!!, units)
    }

    private fun navigateBack(view: View?) {
        getActivity()?.onBackPressed()
    }

    override fun onRestoreViewState(view: View, savedInstanceState: Bundle) {
        super.onRestoreViewState(view, savedInstanceState)
        val unitArray = savedInstanceState.getParcelableArray("units")
        // Each restored element is cast back to UnitModel; a missing key leaves units null.
        units = unitArray?.map { it as UnitModel }
        geoFence = savedInstanceState.getParcelable("geoFence") as GeoFence2?
    }

    override fun onSaveViewState(view: View, saveInstanceState: Bundle) {
        super.onSaveViewState(view, saveInstanceState)
        // These keys must match the ones read in onRestoreViewState.
        saveInstanceState.putParcelableArray("units", units?.toTypedArray())
        saveInstanceState.putParcelable("geoFence", geoFence)
    }

    override fun showLocation(lat: Double, lon: Double) {
        // The safe cast passes null on when the host is missing or is not a MainActivity.
        ViewUtils.openLocation(getActivity() as? MainActivity, lat, lon, 0)
    }

    override fun showTitle() {
        if (getView() == null) return
        // Falls back to "Units" when the geofence or its name is null.
        binding.toolbar.title = geoFence?.name ?: "Units"
    }

    override fun showUnits(units: List<UnitModel>) {
        this.units = units
        // An empty list clears the adapter's current items.
        adapter?.setItems(units)
    }

    override fun showEmptyState(show: Boolean) {
        ViewUtils.setVisible(show, binding.noUnitsTextView)
    }

    override fun showUnitCount(count: Int) {
        // Skips the update when the fragment has no view.
        if (getView() == null) return
        val countTextView = binding.countTextView
        ViewUtils.show(countTextView)
        countTextView.text = ViewUtils.formatNumber(count)
    }

    inner class UnitAdapter(
        private val unitListFragmentListener: OnEventClickListener<UnitModel>
    ) : BaseListAdapter<UnitAdapter.UnitViewHolder, UnitModel>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): UnitViewHolder {
            val binding = UnitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return UnitViewHolder(binding)
        }

        override fun onPositionChanged(position: Int) {
            // Shows the empty-state text only when the reported value is 0.
            updateEmptyState(position)
        }

        fun updateEmptyState(i: Int) {
            val show = i == 0
            showEmptyState(show)
        }

        inner class UnitViewHolder(private val binding: UnitItemBinding) :
            RecyclerView.ViewHolder(binding.getRoot()),
            BindableViewHolder<UnitModel> {

            /**
             * Set in bind before any listener can read it, so the click handlers always act on the
             * row's last bound unit.
             */
            lateinit var item: UnitModel

            init {
                binding.getRoot().setOnLongClickListener { view ->
                    handleItemLongClick(view)
                }

                binding.getRoot().setOnClickListener { view ->
                    handleItemClick(view)
                }

                binding.menuButton.setOnClickListener { view ->
                    handleButtonClick(view)
                }
            }

            private fun handleItemClick(view: View) {
                unitListFragmentListener.onItemClick(item, view, 0)
            }

            private fun handleItemLongClick(view: View): Boolean {
                presenter.trackEvent("longtap_status")
                showItemMenu()
                // Returning true consumes the long press, so the plain click listener does not
                // fire as well.
                return true
            }

            private fun handleButtonClick(view: View) {
                presenter.trackEvent("button_status")
                showItemMenu()
            }

            private fun showItemMenu() {
                // Both bits are needed: a level with VIEW but without EXEC_REPORTS fails the check
                // below, and a null level counts as 0, so it fails too.
                val requiredAccess = AccessFlags.VIEW.value or AccessFlags.EXEC_REPORTS.value

                val anchor: View = binding.getRoot()
                val hasCommands = item.hasCommands

                val userAccessLevel: Long? = item.userAccessLevel
                val hasAccess = ((userAccessLevel ?: 0L) and requiredAccess) == requiredAccess

                // True only when the unit has report templates and hasReportAccess returns true.
                val showTrack = item.hasReportTemplates && presenter.hasReportAccess()

                // True whenever the unit has a position; it is passed to the menu as its fourth
                // flag.
                val hasGeofence = item.position != null

                PopupMenus.showUnitInfoMenu(
                    anchor,
                    hasCommands,
                    showTrack,
                    hasGeofence,
                    hasAccess,
                ) { menuItem: MenuItem ->
                    onMenuItemClick(menuItem)
                }
            }

            private fun onMenuItemClick(menuItem: MenuItem): Boolean {
                // Sends the chosen menu id to the same listener as plain clicks, where it is
                // matched against the R.id cases.
                unitListFragmentListener.onItemClick(item, binding.getRoot(), menuItem.itemId)
                return true
            }

            override fun bind(
                item: UnitModel,
                position: Int
            ) {
                this.item = item
                binding.nameTextView.setText(item.name)
                // Passes the default car drawable along with a 24 dp size converted to pixels.
                binding.iconImageView.loadIcon(
                    item.iconUrl,
                    `br`.rastreasul.rastreasul.R.drawable.ic_car_default,
                    ViewUtils.dpToPx(24.0f)
                )
            }
        }
    }
}
