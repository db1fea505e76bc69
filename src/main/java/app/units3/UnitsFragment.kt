/*
 * Shows the units in a swipeable RecyclerView list and passes row actions, search text and promo
 * events to a UnitsPresenter. The presenter reports back through showHistory, setLoading,
 * setRefreshing and clearHistory. showHistory feeds the adapter, the empty hint, the view state
 * and the search hint held by the MessageDetails callback. Two flags link these calls:
 * unitsLoaded, set by showError and cleared by every promo action, decides whether the promo
 * header is shown. scrollLocked, set by clearHistory, keeps the list blocked until a later list of
 * more than three units starts the swipe promo.
 */
package app.units3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.commands.CommandRequest
import common.OnEventClickListener
import app.utils.SwipeDeleteCallback
import app.utils.ItemTypeProvider
import app.utils.ViewUtils
import common.hide
import common.setVisible
import common.show
import app.databinding.FragmentUnitsBinding
import app.feedback.AlertDialogs
import app.promo.PromoListener
import app.model.UnitModel
import app.presentation.unitcard.UnitCardConfigurationController
import app.ui2.BaseViewStateFragment
import app.ui2.AppModule
import app.ui2.EventListener
import app.ui2.MessageView
import app.ui2.MessageDetails
import app.visibility.VisibilityEvent
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity
import java.util.Locale
import promo.PromoForMonitoringListSwipe

class UnitsFragment(
    private val clearOnAttach: Boolean = false,
) : BaseViewStateFragment<UnitHistoryView, UnitsPresenter, UnitsViewState>(), UnitHistoryView, MessageView {

    /**
     * setLoading touches the progress bar and the hint only while this is true.
     */
    private var progressEnabled = true
    private lateinit var binding: FragmentUnitsBinding
    lateinit var unitsAdapter: UnitsListAdapter
    private var callback: MessageDetails? = null

    private var unitsLoaded = false
    /**
     * Set by setRefreshing; while true, updateScrollLock does not start the swipe promo.
     */
    private var filtering = false
    /**
     * Blocks a second unit menu from a further tap. It is set when a menu opens and cleared by
     * setNetworkAvailable.
     */
    var isItemMenuOpen = false
    private var scrollLocked = false

    /**
     * Built on first use. If the fragment has no activity at that moment, the lazy value is null
     * and stays null.
     */
    private val itemTouchHelper by lazy {
        activity?.let {
            ItemTouchHelper(
                SwipeDeleteCallback(
                    it,
                    object : ItemTypeProvider { override fun onItemDismissed(position: Int) = unitsAdapter.onItemDismissed(position) },
                    R.color.background_neutral,
                    R.drawable.ic_delete_from_list
                )
            )
        }
    }

    private val controllerListener = object : EventListener {
        override fun onEvent(controllerEvent: AppModule) {
            // DefaultNavigationListener events only empty the adapter; events other than the two
            // cases are ignored.
            when (controllerEvent) {
                is UnitCardConfigurationController.DefaultNavigationListener -> unitsAdapter.clearUnits()
                // The work list changed: the list loads its units again.
                VisibilityEvent.Hidden -> {
                    unitsAdapter.clearUnits()
                    reload()
                }
            }
        }
    }

    /**
     * Reads the view and the binding, so it must first be used after onCreateView; read earlier,
     * it stays null.
     */
    private val mapHelper by lazy {
        view?.let {
            PromoForMonitoringListSwipe(
                (activity as AppCompatActivity).lifecycleScope,
                binding.unitsRecyclerView,
                R.id.unitRootView
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentUnitsBinding.inflate(inflater, container, false)

        val itemClickListener = object : OnEventClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, id: Int) {
                when (id) {
                    R.id.itemMakeReport -> presenter.makeReport(listOf(item.id))
                    R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(item.id))
                    R.id.itemBuildTrack -> presenter.buildTrack(item)
                    R.id.itemSendCommand -> {
                        item.id.let { id ->
                            (activity!! as MainActivity).pushController(CommandRequest(longArrayOf(id)))
                        }
                    }
                    R.id.itemNavigationApps -> presenter.openNavigationApps(item.geoPoint?.latitude, item.geoPoint?.longitude)
                    R.id.itemEditUnit -> presenter.editUnit(item)
                    // Locale.US keeps a dot as the decimal separator, so the comma between the
                    // values is unambiguous. For example, 12.5 and -3.25 give "12.5000000,
                    // -3.2500000".
                    R.id.copyCoordinates -> presenter.copyCoordinates(String.format(Locale.US, "%.7f, %.7f", item.geoPoint?.latitude, item.geoPoint?.longitude))
                    else -> {
                        // Only taps that match no menu item id open the menu. Further taps are
                        // dropped until isItemMenuOpen is reset.
                        if (isItemMenuOpen) return
                        else isItemMenuOpen = true
                        presenter.openUnitMenu(item.id, item.name, item)
                    }
                }
            }
        }

        val promoListener = object : PromoListener {
            override fun onSecondaryAction() {
                // Every promo action clears unitsLoaded, so the next showHistory hides the promo
                // header.
                unitsLoaded = false
                presenter.clearSelection()
            }

            override fun onDismiss() {
                unitsLoaded = false
                presenter.onSwipeClosed()
            }

            override fun onPrimaryAction() {
                unitsLoaded = false
                presenter.onSwipeClosed()
                presenter.onSwipeReset()
            }

        }

        unitsAdapter = UnitsListAdapter(binding.unitsRecyclerView, itemClickListener, promoListener, this)
        (
            unitsAdapter.apply {
                setHasStableIds(true)
            }
        ).also {
            binding.unitsRecyclerView.apply {
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                itemAnimator = null
                layoutManager = LinearLayoutManager(binding.root.context)
                adapter = it
                setHasFixedSize(true)
                // Holders of view type 0 are never dropped from the pool.
                recycledViewPool.setMaxRecycledViews(0, Integer.MAX_VALUE)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        scheduleHideKeyboard()
                    }
                })
            }
        }

        return binding.root
    }

    override fun createPresenter(): UnitsPresenter {
        return services.unitsPresenter().apply {
            // With clearOnAttach, the presenter skips its first load.
            if (clearOnAttach) skipInitialLoad()
        }
    }

    override fun createViewState(): UnitsViewState = UnitsViewState()

    override fun showEmpty() {
        AlertDialogs.showYesNoDialog(activity ?: return, "Add new units?", { presenter.confirmAddUnits() }, { presenter.cancelAddUnits() })
    }

    override fun showDetails(callback: MessageDetails?) {
        this.callback = callback
    }

    override val eventListener: EventListener = controllerListener

    override fun setNetworkAvailable(networkAvailable: Boolean) {
        activity?.let { isItemMenuOpen = false }
        if (networkAvailable) {
            // Resets the search hint to the zero-count text before reloading.
            callback?.setMessage(getStringRes(0))
            presenter.loadUnits(true)
            presenter.refreshUnits()
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        // Loading is enabled only when the adapter has no rows yet.
        presenter.loadUnits(enabled = unitsAdapter.itemCount == 0)
        callback?.setMessage(getStringRes(0))
    }

    override fun clearHistory() {
        view ?: return
        // The list stays blocked until updateScrollLock sees a list of more than three units.
        scrollLocked = true
        binding.scrollDisabler.show()
    }

    override fun showLocation(lat: Double, lon: Double) {
        ViewUtils.openLocation(activity as? MainActivity, lat, lon, 0)
    }

    override fun getStringRes(size: Int): String? {
       // When size is 0, every "0" character is removed from the formatted text, so no count
       // appears. Any other size is left as formatted.
       return activity?.let { String.format(it.resources.getString(R.string.search_among_units), size) }?.let { if (size == 0) it.replace("0", "") else it}
    }

    override fun showHistory(units: List<UnitModel>) {
        // While a search query is set, the hint is left alone, so an empty search result does not
        // show the no-units hint.
        if (unitsAdapter.searchQuery.isNullOrEmpty())
            setVisible(units.isEmpty(), binding.noUnitsHint)
        unitsAdapter.unitListPresenter = presenter
        // The header needs both a non-empty list and unitsLoaded, which only showError sets.
        unitsAdapter.showPromoHeader(units.isNotEmpty() && unitsLoaded)
        unitsAdapter.updateUnits(units)
        binding.unitsRecyclerView.invalidate()
        // Only the first 15 units go into the view state: 40 units store 15, and 8 store all 8.
        // ArrayList copies the subList view.
        viewState?.setUnits(ArrayList(units.subList(0, minOf(units.size, 15))))
        callback?.setMessage(getStringRes(units.size))
        updateScrollLock(units.size)
    }

    override fun setLoading(loading: Boolean) {
        if (progressEnabled) {
            setVisible(loading, binding.progressBar)
            if (loading) {
                binding.noUnitsHint.hide()
            }
        }
    }

    override fun reload() {
        presenter.loadUnits()
        callback?.setMessage(getStringRes(0))
    }

    override fun showError() {
        unitsLoaded = true
    }

    override fun setRefreshing(refreshing: Boolean) {
        view ?: return
        filtering = refreshing
        // Swipe-to-delete is detached during a refresh and attached again when the refresh ends.
        if (refreshing) itemTouchHelper?.attachToRecyclerView(null) else itemTouchHelper?.attachToRecyclerView(binding.unitsRecyclerView)
    }

    // Mirrors the given visibility onto the empty-list hint
    fun updateEmptyHint(visibility: Int) {
        // The hint changes only when its state differs. A visible hint is hidden for any value
        // other than VISIBLE, and a hidden one is shown only for VISIBLE.
        if (binding.noUnitsHint.visibility == View.VISIBLE) {
            visibility.takeUnless { it == View.VISIBLE }?.let { binding.noUnitsHint.hide() }
        } else
            binding.noUnitsHint.takeIf { visibility == View.VISIBLE }?.show()
    }

    override fun showText(query: String) {
        unitsAdapter.filter.filter(query)
        // Runs whenever the query is exactly one character long, for example on typing the first
        // letter or on deleting back to one letter.
        if (query.length == 1) presenter.resetSearch()
    }

    // Keeps the scroll disabler visible until the swipe promo has finished
    private fun updateScrollLock(size: Int) {
        view ?: return
        // With scrollLocked set, 4 units and no refresh start the promo. With 3 units, or during a
        // refresh, the disabler is hidden and scrollLocked stays set.
        if (scrollLocked && size > 3 && !filtering) {
            binding.scrollDisabler.show()
            presenter.onScrollRestored()
            scrollLocked = false
            // The disabler stays up while the promo runs and is hidden from its completion
            // callback.
            mapHelper?.show {
                binding.scrollDisabler.hide()
            }
        } else binding.scrollDisabler.hide()
    }

}
