/*
 * Shows the units that have one status as a searchable list and passes row taps and popup-menu
 * choices on to the presenter. The presenter sends results back through showUnits, showCount and
 * showEmptyState, and the search box narrows the list through the adapter's filter. Status and
 * units live in fields, are saved to the bundle under "units" and "motion_type" and restored from
 * it, and are handed to loadUnits on reload and on visibility changes. The click listener's
 * position argument is 0 for a row tap and a menu item id for a popup choice, and its when
 * branches on that value.
 */
package dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feedback.PopupMenus
import app.ui2.BaseViewStateFragment
import status.UnitStatus
import app.model.UnitModel
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SearchView
import common.BaseListAdapter
import common.BindableViewHolder
import common.OnEventClickListener
import app.utils.ViewUtils
import access.AccessFlags
import databinding.UnitItemBinding
import databinding.UnitListBinding
import app.commands.CommandRequest
import br.rastreasul.rastreasul.R
import java.util.Locale

class UnitListFragment : BaseViewStateFragment<UnitListView, UnitListPresenter, UnitListComponent>, UnitListView {

    /**
     * Inflated in onCreateView; showCount and updateTitle return early while there is no view, so
     * they never read it before then.
     */
    private lateinit var binding: UnitListBinding

    /**
     * Null until onCreateView runs, so showUnits only stores the list in units until the adapter
     * exists.
     */
    var adapter: UnitAdapter? = null
        private set
    /**
     * Sets the title and is passed to refresh and loadUnits, which assert it is non-null, so it
     * must come from the constructor or from restored state first.
     */
    private var status: UnitStatus? = null
    /**
     * Set when a row tap opens a unit; later row taps are ignored until setNetworkAvailable clears
     * it while an activity is attached.
     */
    var isBusy: Boolean = false

    /**
     * Latest list from the constructor, the presenter or the restored bundle; loadUnits receives
     * it back.
     */
    private var units: List<UnitModel>? = null

    constructor(status: UnitStatus?, units: List<UnitModel>?) : super() {
        this.status = status
        this.units = units
    }

    // Restoration constructor; status and units come back through onRestoreViewState.
    constructor(args: Bundle) : super()

    override fun createPresenter(): UnitListPresenter {
        return services.statusUnitListPresenter()
    }

    override fun createViewState(): UnitListComponent {
        return UnitListComponent()
    }

    /**
     * Asks the presenter to refresh the current status, then allows row taps again if the fragment
     * is attached.
     */
    override fun setNetworkAvailable(refreshing: Boolean) {
        super.setNetworkAvailable(refreshing)
        presenter.refresh(refreshing, status!!)
        if (activity != null) {
            isBusy = false
        }
    }

    override fun showCount(count: Int) {
        if (view == null)
            return

        // The counter stays hidden until the first count arrives; 1234 is shown as whatever
        // ViewUtils.formatNumber returns.
        val amount = binding.countTextView
        ViewUtils.show(amount)
        amount.text = ViewUtils.formatNumber(count)
    }

    override fun showUnits(units: List<UnitModel>) {
        this.units = units
        // An empty result clears the adapter's earlier items.
        adapter?.setItems(units)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = UnitListBinding.inflate(inflater, container, false)
        val root = binding.root
        binding.toolbar.setNavigationOnClickListener { v -> activity?.onBackPressed() }

        // Popup choices arrive here with their menu item id in position; row taps pass 0 and fall
        // through to the else branch.
        adapter = UnitAdapter(object : OnEventClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, position: Int) {
                when (position) {
                    R.id.itemSendCommand -> {
                        (activity!! as MainActivity).pushController(CommandRequest(longArrayOf(item.id)))
                    }
                    R.id.copyCoordinates -> {
                        // Locale.US keeps a dot as the decimal separator, so latitude 55.7558 and
                        // longitude 37.6173 become "55.7558000, 37.6173000".
                        var geoPos = String.format(Locale.US, "%.7f, %.7f", item.position?.latitude, item.position?.longitude)
                        presenter.copyCoordinates(geoPos)
                    }
                    R.id.itemEditUnit -> presenter.editUnit(item)
                    R.id.itemBuildTrack -> presenter.buildTrack(item)
                    R.id.itemMakeReport -> presenter.makeReport(listOf(item.id, null))
                    R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(item.id))
                    R.id.itemNavigationApps -> presenter.openNavigationApps(item.position?.latitude, item.position?.longitude)
                    else -> {
                        // Blocks a second openUnit while the first one is still in progress.
                        if (isBusy) {
                            return
                        }
                        isBusy = true
                        presenter.openUnit(item.id, item.name, item)
                    }
                }
            }
        })

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.unitsRecyclerView.layoutManager = layoutManager
        binding.unitsRecyclerView.adapter = adapter
        // Every change to the query runs the adapter's filter again on the current items.
        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                adapter?.filter?.filter(query)
            }
        })

        return root
    }

    override fun updateTitle() {
        if (view == null)
            return
        // A status that has no branch, including null, gets the generic units tab title.
        val title = when (status) {
            UnitStatus.ONLINE -> activity?.getString(R.string.online)
            UnitStatus.OFFLINE -> activity?.getString(R.string.offline)
            UnitStatus.MOVING -> activity?.getString(R.string.dashboard_moving)
            UnitStatus.STATIONARY -> activity?.getString(R.string.dashboard_stationary)
            UnitStatus.NO_MESSAGES -> activity?.getString(R.string.dashboard_no_messages)
            UnitStatus.NO_CURRENT_DATA -> activity?.getString(R.string.dashboard_no_actual_state)
            UnitStatus.DATA_DETERMINED_BY_LBS -> activity?.getString(R.string.dashboard_lbs_detected_data)
            UnitStatus.STATIONARY_IGNITION_ON -> activity?.getString(R.string.dashboard_stationary_ignition_on)
            else -> activity?.getString(R.string.tab_units)
        }
        binding.toolbar.setTitle(title)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // Stored as a Parcelable array, so each element is cast back to UnitModel.
        val unitModels = savedViewState.getParcelableArray("units")
        units = unitModels?.map { it as UnitModel }
        // This cast fails when no status was saved, because the key would then hold null.
        status = savedViewState.getSerializable("motion_type") as UnitStatus
    }

    override fun showLocationOnMap(lat: Double, lng: Double) {
        ViewUtils.openLocation(activity as MainActivity, lat, lng, 0)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // Uses the same keys that onRestoreViewState reads; a null units list is stored as null.
        outState.putParcelableArray(
            "units",
            units?.toTypedArray()
        )
        outState.putSerializable("motion_type", status)
    }

    override fun showEmptyState(empty: Boolean) {
        ViewUtils.setVisible(empty, binding.noUnitsTextView)
    }

    /**
     * Reloads from the presenter each time visibility changes, passing the cached units.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        presenter.loadUnits(status!!, units)
    }

    override fun reload() {
        presenter.loadUnits(status!!, units)
    }

    /**
     * An inner class, so its holders can reach the fragment's presenter and showEmptyState.
     */
    inner class UnitAdapter(onItemClickListener: OnEventClickListener<in UnitModel>) :
        BaseListAdapter<UnitAdapter.UnitViewHolder, UnitModel>() {
        /**
         * Narrows the contravariant listener so that it can be called with UnitModel.
         */
        private val listener: OnEventClickListener<UnitModel> = onItemClickListener as OnEventClickListener<UnitModel>

        /**
         * Shows the empty message when the adapter reports 0 and hides it otherwise.
         */
        override fun onPositionChanged(position: Int) {
            showEmptyState(position == 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
            return UnitViewHolder(
                UnitItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        inner class UnitViewHolder(private val binding: UnitItemBinding) :
            RecyclerView.ViewHolder(binding.root),
            BindableViewHolder<UnitModel> {

            /**
             * Set by bind before the holder is shown, so click handlers always see the unit that
             * is bound now.
             */
            lateinit var item: UnitModel

            init {
                binding.root.setOnClickListener { v -> listener.onItemClick(item, v, 0) }
                binding.root.setOnLongClickListener {
                    // Long press and the menu button log different event names but open the same
                    // menu.
                    presenter.logEvent("longtap_status")
                    showPopupMenu()
                    true // consume long click
                }
                binding.menuButton.setOnClickListener {
                    presenter.logEvent("button_status")
                    showPopupMenu()
                }
            }

            private fun showPopupMenu() {
                // Both bits are required: the AND with the mask equals the mask only when VIEW and
                // EXEC_REPORTS are both set, and a missing access level counts as 0, which turns
                // that menu option off.
                val accessFlags: Long = AccessFlags.VIEW.value or AccessFlags.EXEC_REPORTS.value
                // Commands, reports (only if the unit has templates and the presenter has reports
                // enabled), location options (only with a position) and the access-gated option
                // set which entries the menu offers.
                PopupMenus.showUnitInfoMenu(
                    binding.root, this.item.hasCommands,
                    this.item.hasReportTemplates && !presenter.isReportsDisabled(),
                    this.item.position != null, (this.item.userAccessLevel ?: 0L) and accessFlags == accessFlags
                ) { item ->
                    listener.onItemClick(this.item, binding.root, item.itemId)
                    true
                }
            }

            /**
             * Rebinding replaces item, so a recycled holder reports the new unit on click.
             */
            override fun bind(item: UnitModel, position: Int) {
                this.item = item
                binding.nameTextView.text = item.name
                // Falls back to the default car drawable, with the icon size given as 24dp
                // converted to pixels.
                binding.iconImageView
                    .loadIcon(item.iconUrl, R.drawable.ic_car_default, ViewUtils.dpToPx(24f))
            }
        }
    }

    /**
     * Only forwards to the base class and adds nothing of its own.
     */
    override fun setOfflineMode(loading: Boolean) {
        super.setOfflineMode(loading)
    }

    companion object
}
