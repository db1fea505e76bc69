/*
 * Feeds a RecyclerView with unit cards drawn in Compose, optionally preceded by a promo row stored
 * as a placeholder unit at index 0. allUnits holds the full list passed to updateUnits.
 * displayedUnits holds what is bound: the list after search filtering, with the placeholder added.
 * Without a search query, new data goes through DiffUtil; with one, it goes through unitFilter,
 * whose results replace the whole list. Taps on a card go to itemClickListener or open a popup
 * menu.
 */
package app.units3

import app.promo.PromoListener
import app.promo.PromoViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import br.rastreasul.rastreasul.R
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import model.AddressResolver
import app.model.UnitModel
import com.jalberix.bravaro.App
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import app.unitcard.widget.UnitCard
import java.util.Locale
import javax.inject.Inject
import app.utils.ItemTypeProvider
import common.OnEventClickListener
import app.feedback.PopupMenus
import app.ui.theme.AppTheme
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel
import access.AccessFlags
import app.databinding.PromoItemBinding
import app.di.StreamingViewInjector
import app.usecase.AnalyticsPostEvent
import app.usecase.UnitInitialization

class UnitsListAdapter(
    private val recyclerView: RecyclerView,
    private val itemClickListener: OnEventClickListener<in UnitModel>,
    private val promoCardListener: PromoListener,
    private val controller: UnitsFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, ItemTypeProvider {

    /**
     * When true, displayedUnits starts with the placeholder and row 0 uses view type 42.
     * showPromoHeader only sets the flag, so the change appears on the next updateUnits or filter
     * run.
     */
    private var promoHeaderShown = false
    /**
     * Volatile because performFiltering reads it on the filter's worker thread.
     */
    @Volatile
    private var allUnits: List<UnitModel> = emptyList()
    private var displayedUnits: List<UnitModel> = emptyList()
    /**
     * Written by performFiltering and read by updateUnits to choose between diffing and
     * re-filtering.
     */
    @Volatile
    var searchQuery: CharSequence? = null
        private set
    /**
     * Set when the query changes and consumed once in publishResults to scroll back to the top.
     */
    @Volatile
    private var scrollToTopPending = false

    val component: StreamingViewInjector by lazy { App.get(recyclerView.context).appComponent().viewComponentBuilder().build() }

    @Inject lateinit var unitInitialization: UnitInitialization

    @Inject lateinit var unitFormatter: AnalyticsPostEvent

    @Inject lateinit var unitListPresenter: UnitsPresenter

    @Inject lateinit var unitCardViewModel: UnitCardViewModel

    /**
     * Must run before any binding, because the lateinit fields above are set only by this
     * injection.
     */
    init {
        component.inject(this)
    }

    fun clearUnits() {
        // Emptying displayedUnits also makes the next dispatchUnitDiff do a full refresh instead
        // of a diff.
        allUnits = emptyList()
        displayedUnits = emptyList()
        notifyDataSetChanged()
    }

    fun showPromoHeader(show: Boolean) {
        promoHeaderShown = show
    }

    fun updateUnits(units: List<UnitModel>) {
        allUnits = units
        val query = searchQuery
        // Without a query the update is applied at once; with one it is applied later, when
        // publishResults replaces displayedUnits.
        if (query.isNullOrEmpty()) {
            dispatchUnitDiff(units)
        } else {
            // Active search: re-run filter so the new items are also filtered.
            unitFilter.filter(query)
        }
    }

    // Diffs the displayed list against the new one, with the placeholder at 0
    // while the promo header is shown.
    private fun dispatchUnitDiff(newList: List<UnitModel>) {
        if (promoHeaderShown) {
            // For example, three units give four rows, and allUnits[0] is bound at position 1.
            val withPlaceholder = mutableListOf(UnitModel.placeholder()).apply { addAll(newList) }
            if (displayedUnits.isNotEmpty()) {
                // The diff is computed on the calling thread. displayedUnits is replaced before
                // dispatch so the item count matches the notifications.
                val diff = DiffUtil.calculateDiff(
                    UnitDiffCallback(recyclerView.context, displayedUnits, withPlaceholder),
                )
                displayedUnits = withPlaceholder
                diff.dispatchUpdatesTo(this@UnitsListAdapter)
            } else {
                // The first fill has nothing to diff against, so the whole list is refreshed.
                displayedUnits = withPlaceholder
                notifyDataSetChanged()
            }
        } else if (displayedUnits.isNotEmpty()) {
            val diff = DiffUtil.calculateDiff(
                UnitDiffCallback(recyclerView.context, displayedUnits, allUnits),
            )
            displayedUnits = allUnits
            diff.dispatchUpdatesTo(this@UnitsListAdapter)
        } else {
            displayedUnits = allUnits
            notifyDataSetChanged()
        }
    }

    override fun onItemDismissed(position: Int) {
        // position indexes displayedUnits, so it counts the placeholder row while the header is
        // shown.
        val target = displayedUnits[position]
        @Suppress("UNCHECKED_CAST")
        val newList = (allUnits.toMutableList() as MutableList<UnitModel>).apply {
            remove(target)
        }
        // Re-runs the diff or the active filter before the presenter is told about the unit.
        updateUnits(newList)
        controller.presenter.showUnitDetails(target.id)
    }

    override fun getItemCount(): Int = displayedUnits.size

    override fun getItemId(position: Int): Long = displayedUnits[position].id

    override fun getFilter(): Filter = unitFilter

    /**
     * 42 marks the promo row. Every other row gets the base adapter's default type and becomes a
     * ComposeViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when {
        promoHeaderShown && position == 0 -> 42
        else -> super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ComposeViewHolder -> holder.bind(displayedUnits[position])
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            42 -> {
                val binding = PromoItemBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false,
                )
                // Forwards each action to the caller's listener, then hides the
                // promo header and refreshes the list.
                PromoViewHolder(binding, object : PromoListener {
                    // Each action first notifies promoCardListener, then turns the header off.
                    // updateUnits then removes the placeholder by diff, or re-filters if a query
                    // is active.
                    override fun onPrimaryAction() {
                        promoCardListener.onPrimaryAction()
                        promoHeaderShown = false
                        updateUnits(allUnits)
                    }

                    override fun onSecondaryAction() {
                        promoCardListener.onSecondaryAction()
                        promoHeaderShown = false
                        updateUnits(allUnits)
                    }

                    override fun onDismiss() {
                        promoCardListener.onDismiss()
                        promoHeaderShown = false
                        updateUnits(allUnits)
                    }
                })
            }
            else -> ComposeViewHolder(ComposeView(viewGroup.context).apply { id = R.id.unitRootView })
        }

    private val unitFilter: Filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            // Compares by reference, then by equality, so typing an equal query again does not
            // scroll to the top.
            val queryChanged = searchQuery !== charSequence && searchQuery != charSequence
            if (queryChanged) scrollToTopPending = true
            searchQuery = charSequence
            val filterResults = FilterResults()
            if (charSequence == null || charSequence.isEmpty()) {
                filterResults.values = allUnits
                filterResults.count = allUnits.size
            } else {
                // Case-insensitive substring match on the name in the default locale; for example,
                // "tru" matches "Truck 7".
                val results = allUnits.filter {
                    it.name.lowercase(Locale.getDefault()).contains(
                        charSequence.toString().lowercase(Locale.getDefault()),
                    )
                }
                filterResults.values = results
                filterResults.count = results.size
            }
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Prepends the placeholder again, because filtering starts from allUnits, not from
            // displayedUnits.
            val filtered: List<UnitModel> = if (promoHeaderShown) {
                val withPlaceholder = mutableListOf(UnitModel.placeholder())
                withPlaceholder.addAll(filterResults.values as List<UnitModel>)
                withPlaceholder
            } else {
                filterResults.values as List<UnitModel>
            }
            displayedUnits = filtered
            // Filtered results replace the list with a full refresh rather than a diff.
            notifyDataSetChanged()
            // The count excludes the placeholder row while the header is shown.
            controller.updateEmptyHint(filterResults.count)
            if (scrollToTopPending) {
                scrollToTopPending = false
                recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Every holder shares the adapter's single unitCardViewModel, so each bind reloads its data
     * for the unit being bound.
     */
    inner class ComposeViewHolder(val composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {

        fun bind(unit: UnitModel) {
            // Initialization and configuration loading run on every bind, before addresses and
            // geofences are requested for this unit.
            unitInitialization.initialize(unit.id)
            unitCardViewModel.loadUnitCardConfiguration()

            val unitId = unit.id
            val unitLocation = unit.location
            val unitAddress = AddressResolver.resolve(unit, composeView.context)
            unitCardViewModel.loadAddresses(unitId, unitLocation, unitAddress)

            val unitLatLng = unit.location
            unitCardViewModel.loadGeoFences(unitId, unitLatLng)

            composeView.setContent {
                AppTheme {
                    val unitStateUiState = UnitCardUiState(unit)

                    // The card's own click and a long press both log unit_menu_open, with a
                    // different source value, and open the same popup menu.
                    UnitCard(
                        viewModel = unitCardViewModel,
                        uiState = unitStateUiState,
                        onClick = {
                            val event = AnalyticsEvent(
                                "unit_menu_open",
                                "type",
                                "button_list",
                            )
                            unitCardViewModel.postAnalyticsEvent(event)

                            val viewAnchor = composeView
                            showUnitMenu(viewAnchor, unit)
                        },
                    )
                }
            }

            val composeViewCopy = composeView
            // A plain tap passes 0 as the third argument, where menu picks pass the chosen item's
            // id.
            composeViewCopy.setOnClickListener { view ->
                itemClickListener.onItemClick(unit, view, 0)
            }

            composeViewCopy.setOnLongClickListener { view ->
                val event = AnalyticsEvent(
                    "unit_menu_open",
                    "type",
                    "longtap_list",
                )
                unitCardViewModel.postAnalyticsEvent(event)
                val v = composeView
                showUnitMenu(v, unit)
                true
            }
        }

        private fun showUnitMenu(view: View, unit: UnitModel) {
            // Both flag bits must be present: the masked access level has to equal the combined
            // mask, and a null level is treated as 0.
            val viewExecRep =
                (AccessFlags.VIEW.value or AccessFlags.EXEC_REPORTS.value)
            val hasCommands = unit.hasCommands
            // Reports are offered only when the unit has templates and
            // unitListPresenter.hasUnits() returns false.
            val hasReports = unit.hasReportTemplates && !unitListPresenter.hasUnits()
            val hasLocation = unit.location != null
            val accessAllowed = (unit.userAccessLevel ?: 0L) and viewExecRep == viewExecRep

            PopupMenus.showUnitInfoMenu(
                view,
                hasCommands,
                hasReports,
                hasLocation,
                accessAllowed,
            ) { menuItem ->
                itemClickListener.onItemClick(unit, view, menuItem.itemId)
                // Every menu pick is forwarded with its item id and reported as handled.
                true
            }
        }
    }
}
