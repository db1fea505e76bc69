/*
 * Shows groups in a RecyclerView and sends item taps, overflow-menu choices and promo actions
 * either to GroupsPresenter or to controllers pushed on MainActivity. The presenter calls back
 * through the GroupsView methods. showGroups fills the adapter, sets the empty hint, and may show
 * a one-time Balloon promo and a scroll-blocking overlay; hideProgress and showProgress set the
 * flags those steps read. Swipe-to-delete comes from an ItemTouchHelper that is built on first
 * use, and setEditable attaches or detaches it.
 */
package app.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.presentation.unitcard.UnitCardConfigurationController
import app.ui2.BaseViewStateFragment
import app.ui2.AppModule
import app.ui2.EventListener
import app.ui2.MessageDetails
import app.ui2.MessageView
import app.units3.UnitController
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity
import app.commands.CommandRequest
import databinding.GroupsBinding
import java.util.Locale
import app.promo.PromoListener
import app.model.GroupModel
import app.model.UnitModel
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import promo.PromoForMonitoringListSwipe
import app.utils.SwipeDeleteCallback
import app.utils.ViewUtils

class GroupsFragment : BaseViewStateFragment<GroupsView, GroupsPresenter, GroupsState>(), GroupsView,
        MessageView {

    /**
     * Built when the fragment is constructed, with two listeners and this fragment; stable ids are
     * turned on before onCreateView attaches it to the list.
     */
    private val adapter = GroupsAdapter(object : GroupsAdapter.ItemClickListener {
        // The action id picks the presenter call or controller; any id not listed here opens a
        // UnitController for the item.
        override fun onItemClick(item: UnitModel, action: Int) {
            when (action) {
                R.id.copyCoordinates -> {
                    // Locale.US keeps the decimal separator a dot with seven places, e.g. 1.5 and
                    // -2.25 become "1.5000000, -2.2500000", which is handed over as the search
                    // query.
                    val query = String.format(Locale.US, "%.7f, %.7f",
                            item.location?.latitude,
                            item.location?.longitude)
                    presenter.onSearchQueryChanged(query)
                }

                R.id.itemNavigationApps -> {
                    presenter.setCoordinates(item.location?.latitude, item.location?.longitude)
                }

                R.id.itemSendCommand -> {
                    val activity = activity as MainActivity
                    // The command targets only this unit, as a one-element id array.
                    val request = CommandRequest(longArrayOf(item.id))
                    activity.pushController(request)
                }

                R.id.itemShareLocation -> {
                    presenter.deleteGroups(longArrayOf(item.id))
                }

                R.id.itemEditUnit -> {
                    presenter.openGroup(item)
                }

                R.id.itemBuildTrack -> {
                    presenter.onGroupEdit(item)
                }

                R.id.itemMakeReport -> {
                    presenter.moveGroup(item.id, null)
                }

                else -> {
                    // actionPending blocks repeated taps from pushing more than one
                    // UnitController; setNetworkAvailable clears it again.
                    if (isActionPending()) return
                    setActionPending(true)
                    val activity1 = activity as MainActivity
                    activity1.pushController(UnitController(item.id, item.name, item))
                }
            }
        }

        // Menu actions act on the current multi-selection: selectedGroups feeds commands and
        // deletion, while selectedUnit goes to moveGroup as its second argument with a null first.
        override fun onMenuItemSelected(item: MenuItem,
                                        selectedGroups: List<Long>,
                                        selectedUnit: Long?) {
            if (item.itemId == R.id.itemSendCommand) {
                val activity1 = activity as MainActivity
                val request = CommandRequest(selectedGroups.toLongArray())
                activity1.pushController(request)
            }
            if (item.itemId == R.id.itemShareLocation) {
                presenter.deleteGroups(selectedGroups.toLongArray())
            }

            if (item.itemId == R.id.itemMakeReport) {
                presenter.moveGroup(null, selectedUnit)
            }
        }

    }, object : PromoListener {
        // Every promo callback first clears hasLoaded, so the next showGroups turns the adapter
        // promo off until showEmptyState sets the flag again.
        override fun onSecondaryAction() {
            hasLoaded = false
            presenter.onRefresh()
        }

        override fun onDismiss() {
            hasLoaded = false
            presenter.onSearchClosed()
        }

        override fun onPrimaryAction() {
            hasLoaded = false
            presenter.onSearchClosed()
            presenter.onDetach()
        }
    }, this).apply { setHasStableIds(true) }
    /**
     * Assigned in onCreateView; showGroups, updateEmptyHint and setRefreshing use it without
     * checking view.
     */
    private lateinit var binding: GroupsBinding

    /**
     * Set by hideProgress and cleared by showPromo, so the balloon shows once per hideProgress
     * call.
     */
    private var promoPending = false
    /**
     * While true, showGroups returns before updateScrollDisabler; tapping the balloon's close
     * image clears it.
     */
    private var promoDismissed = false
    /**
     * Mirrors the flag passed to setEditable; while true, the scroll blocker is hidden.
     */
    private var scrollLocked = false

    private var listener: MessageDetails? = null
    private var actionPending = false
    /**
     * Set by showProgress and cleared the first time updateScrollDisabler shows the swipe hint.
     */
    private var scrollDisabled = false
    /**
     * Set by showEmptyState; together with a non-empty list it enables the adapter promo.
     */
    private var hasLoaded = false

    private var progressEnabled = true

    /**
     * Built on the first read of controller; if the view does not exist then, the lazy keeps null
     * from that point on.
     */
    private val controllerLazy = lazy {
        val controller = view?.let {
            PromoForMonitoringListSwipe((activity as AppCompatActivity).lifecycleScope, binding.recyclerView,
                    R.id.layout)
        }
        return@lazy controller
    }


    private val controller: PromoForMonitoringListSwipe?
            by controllerLazy

    /**
     * Likewise keeps null if no activity is attached at first use; the callback swipes items out
     * of the fragment's adapter.
     */
    private val touchHelperLazy: Lazy<ItemTouchHelper?> = lazy {
        activity?.let {
            ItemTouchHelper(SwipeDeleteCallback(it, adapter, R.color.background_neutral,
                    R.drawable.ic_delete_from_list))
        }
    }

    private val touchHelper: ItemTouchHelper?
            by touchHelperLazy

    /**
     * Needs an activity, a view and a pending promo. It builds a full-width balloon with no arrow
     * and with an overlay, which ignores outside touches and clicks, so only its close image
     * dismisses it. The balloon is shown above binding.controller.
     */
    private fun showPromo() {
        val context = activity
        val view = view
        if (context != null && view != null && promoPending) {
            // Cleared before building, so later showGroups calls do not stack a second balloon.
            promoPending = false
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.layout_promo, null)
            val builder = Balloon.Builder(context)
                    .setLayout(layout)
                    .setWidthRatio(1f)
                    .setMarginLeft(context.resources.getDimension(R.dimen.margin_small).toInt())
                    .setMarginRight(context.resources.getDimension(R.dimen.margin_small).toInt())
                    .setHeight(Int.MIN_VALUE)
                    .setIsVisibleArrow(false)
                    .setIsVisibleOverlay(true)
                    .setOverlayColor(ContextCompat.getColor(context, R.color.overlay_default_dark))
                    .setArrowOrientation(ArrowOrientation.BOTTOM)
                    .setDismissWhenTouchOutside(false)
                    .setDismissWhenClicked(false)
            val popup = builder.build()
            val image = layout.findViewById<ImageView>(R.id.close)!!
            image.setOnClickListener {
                onPromoClose(popup, it)
            }
            val message = layout.findViewById<TextView>(R.id.message)!!
            val text = getStringOrEmpty(R.string.promo_icons_on_main) + "\n"
            message.text = text
            popup.showAlignTop(binding.controller)
        }
    }

    /**
     * Tells the presenter, dismisses the balloon, then checks the scroll blocker again against the
     * current item count; clearing promoDismissed lets later showGroups calls reach
     * updateScrollDisabler.
     */
    private fun onPromoClose(promo: Balloon, view: View) {
        presenter.onAddGroup()
        promo.dismiss()
        updateScrollDisabler(adapter.itemCount)
        promoDismissed = false
    }

    // Blocks list scrolling until the swipe hint has been played once
    private fun updateScrollDisabler(size: Int) {
        view ?: return

        // Needs all three conditions. For example, 4 items with scrollDisabled true and
        // scrollLocked false show the blocker and play the controller hint, which hides it when
        // done; 3 items just hide it. Clearing scrollDisabled means the hint plays once per
        // showProgress.
        if (scrollDisabled && size > 3 && !scrollLocked) {
            ViewUtils.show(binding.scrollDisabler)
            presenter.onNewGroup()
            scrollDisabled = false
            controller?.show {
                ViewUtils.hide(binding.scrollDisabler)
            }
        } else {
            ViewUtils.hide(binding.scrollDisabler)
        }
    }

    override val eventListener: EventListener = object : EventListener {
        override fun onEvent(controllerEvent: AppModule) {
            // Only DefaultNavigationListener events clear the selection; all other events are
            // ignored.
            if (controllerEvent is UnitCardConfigurationController.DefaultNavigationListener) {
                adapter.clearSelection()
            }
        }
    }

    override fun showDetails(details: MessageDetails?) {
        listener = details
    }

    override fun setNetworkAvailable(available: Boolean) {
        if (activity != null) {
            // Resetting actionPending lets a list tap open a unit again.
            actionPending = false
        }

        if (available) {
            // When the network is back, loading is flagged before onBack runs.
            presenter.setLoading(true)
            presenter.onBack()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Reports loading whenever the adapter is empty, whatever the value of visible.
        presenter.setLoading(adapter.itemCount == 0)
    }

    override fun showProgress() {
        view ?: return

        // Shows the blocker at once and sets scrollDisabled, so the next updateScrollDisabler with
        // more than three items plays the hint.
        scrollDisabled = true
        ViewUtils.show(binding.scrollDisabler)
    }

    override fun createPresenter(): GroupsPresenter {
        return services.groupsPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedInstanceState: Bundle?): View {
        binding = GroupsBinding.inflate(inflater, container, false)
        with(binding.recyclerView) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            setItemAnimator(null)
            adapter = this@GroupsFragment.adapter
            layoutManager = LinearLayoutManager(context)
            // No cap on pooled holders of view type 0.
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(rv, newState)
                    // Every scroll state change, including back to idle, schedules hiding the
                    // keyboard.
                    this@GroupsFragment.scheduleHideKeyboard()
                }
            })
        }
        return binding.root
    }

    override fun createViewState(): GroupsState {
        return GroupsState()
    }

    fun updateEmptyHint(size: Int) {
        // Changes the hint only when it disagrees with size: a visible hint with a non-zero size
        // is hidden, and a hidden hint with size 0 is shown.
        if (binding.noGroupsHint.visibility == View.VISIBLE) {
            if (size != 0) {
                ViewUtils.hide(binding.noGroupsHint)
            }
        } else {
            if (size == 0) {
                ViewUtils.show(binding.noGroupsHint)
            }
        }
    }

    fun isActionPending(): Boolean {
        return actionPending
    }

    fun setActionPending(actionPending: Boolean) {
        this.actionPending = actionPending
    }

    override fun moveToLocation(lat: Double, lon: Double) {
        ViewUtils.openLocation(activity as? MainActivity, lat, lon, 0)
    }

    override fun getStringRes(id: Int): String? {
        // Ignores id and returns the search_among_groups text, or null when no activity is
        // attached.
        return activity?.getString(R.string.search_among_groups)
    }

    override fun hideProgress() {
        // Sets both promo flags: the next showGroups shows the balloon and skips the scroll
        // blocker until the close image is tapped.
        promoPending = true
        promoDismissed = true
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (!progressEnabled) return
        // While refreshing, the empty hint is hidden as well; a later showGroups or
        // updateEmptyHint shows it again.
        ViewUtils.setVisible(refreshing, binding.progressBar)
        if (refreshing) ViewUtils.hide(binding.noGroupsHint)
    }

    override fun setOfflineMode(active: Boolean) {
        // Delegates to GroupsView's implementation, naming that supertype explicitly.
        super<GroupsView>.setOfflineMode(active)
    }

    override fun reload() {
        presenter.loadGroupsItems()
    }

    override fun showEmptyState() {
        // Only records that loading finished; showGroups reads the flag to decide the adapter
        // promo.
        hasLoaded = true
    }

    override fun showGroups(groups: List<GroupModel>) {
        // The hint follows list emptiness only when there is no filter text, so a filter with no
        // matches leaves the hint as it is.
        val toggleEmpty = adapter.filterText.isNullOrEmpty()
        if (toggleEmpty) {
            val toggleState = groups.isEmpty()
            ViewUtils.setVisible(toggleState, binding.noGroupsHint)
        }
        adapter.groupsPresenter = presenter
        // The presenter is handed to the adapter before the items, and the promo is enabled only
        // for a non-empty list after showEmptyState.
        adapter.setPromoEnabled(groups.isNotEmpty() && hasLoaded)
        adapter.submitItems(groups)
        binding.recyclerView.invalidate()
        // Sends the search hint text to the MessageDetails given by showDetails, if there is one.
        listener?.setMessage(getStringRes(0))
        // Runs before the promoDismissed check, so the first showGroups after hideProgress shows
        // the balloon and then returns early.
        showPromo()
        if (promoDismissed) {
            return
        }
        updateScrollDisabler(groups.size)
    }

    override fun setEditable(editable: Boolean) {
        view ?: return
        // Editable mode detaches swipe handling and keeps the scroll blocker hidden; leaving it
        // reattaches swipe to the list.
        scrollLocked = editable
        if (editable) touchHelper?.attachToRecyclerView(null)
        else touchHelper?.attachToRecyclerView(binding.recyclerView)
    }

    override fun showText(text: String) {
        adapter.filter.filter(text)
        // Every text change filters the adapter; only a length of exactly 1 also reloads groups,
        // e.g. typing "a" reloads but "ab" does not.
        if (text.length == 1) {
            presenter.loadGroups()
        }
    }


}
