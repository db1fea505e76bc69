/*
 * Shows geofence groups and geofences in a RecyclerView, sends each item action to the presenter
 * or to a delete confirmation dialog, and passes selections and results on to the target
 * controller cast to GeoFenceListView. Data arrives in two steps: onViewCreated asks the presenter
 * to load, and the presenter later calls showGeoFences, which fills the adapter, restores the
 * saved selection from viewState when pendingScroll is set, and then applies any geofence queued
 * by openGeoFence. setLoading(false), onVisibilityChanged and onActivityResumed set pendingScroll,
 * and showGeoFences clears it. canEdit is switched by lockEditing and unlockEditing and passed
 * into the access and filter calls. Adapter and layout manager are lateinit, so methods that use
 * them must run after onCreateView.
 */
package ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.geofences.GeoFenceBasePresenter
import app.geofences.GeoFenceListView
import app.geofences.GeoFencesPagerAdapter
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.Controller
import databinding.FragmentEventsBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import mapobjects.CameraPosition2
import app.ui2.MessageDetails
import app.ui2.MessageView
import model.GeoFence2

/**
 * Both constructors pass through to the presenter base; every call to the host goes through
 * targetController cast to GeoFenceListView, so each such call does nothing when the target is
 * missing or of another type.
 */
class GeoFenceListFragment<T> :
    GeoFenceBasePresenter<GeoFenceListMvpView, NavigationRouter, GeoFenceListState>,
    GeoFenceListMvpView,
    GeoFencesPagerAdapter.GeoFencesDependent,
    MessageView where T : Controller, T : GeoFenceListView {

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentEventsBinding

    private lateinit var itemsAdapter: GeoFenceItemsAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * selectGeoFence and selectGroup each clear the other field, so at most one of these two is
     * non-null.
     */
    private var selectedGeoFence: GeoFence2? = null
    private var selectedGroup: GeoFenceGroup? = null
    /**
     * Not reset in onDestroyView, so the layout listener calls setLoading(true) only on the first
     * global layout this instance sees.
     */
    private var firstLayout = true
    /**
     * When true, the next showGeoFences reselects the item saved in viewState and scrolls to it,
     * then clears the flag.
     */
    private var pendingScroll = false
    private var canEdit = true
    private var navigationListener: MessageDetails? = null
    /**
     * Queued by openGeoFence and consumed, found or not, by the next showGeoFences.
     */
    private var pendingGeoFence: GeoFence2? = null
    /**
     * Kept so onDestroyView can dismiss any open dialog along with the view.
     */
    private var deleteGeoFenceDialog: AlertDialog? = null
    private var deleteGroupDialog: AlertDialog? = null

    /**
     * Keyed by resource id; edit clicks treat a missing key as false.
     */
    private var resourcesWithAccess: Map<Long, Boolean> = LinkedHashMap()

    /**
     * Registers the listener as target controller, which is where selections, details and page
     * changes are sent.
     */
    constructor(listener: T) : super() {
        setTargetController(listener)
    }

    constructor(args: Bundle) : super(args)

    override fun createPresenter(): NavigationRouter = services.geoFenceGroupsPresenter()

    /**
     * Ignored while there is no view; hiding the loader marks pendingScroll so the data that
     * follows restores the selection.
     */
    override fun setLoading(show: Boolean) {
        if (view != null) {
            if (!show) {
                pendingScroll = true
            }
            loadingVisible = show
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = FragmentEventsBinding.inflate(inflater, container, false)
        val context = binding.root.context

        linearLayoutManager = LinearLayoutManager(context)
        itemsAdapter = GeoFenceItemsAdapter()

        with(binding.recyclerView) {
            // Item changes are taken not to resize the RecyclerView itself, so it can skip a full
            // relayout on adapter updates.
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = itemsAdapter
            // Any change of scroll state, such as a drag starting, hides the keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    scheduleHideKeyboard()
                }
            })
        }

        itemsAdapter.setListener(object : GeoFenceItemsAdapter.Listener {
            override fun onGeoFenceVisibilityClick(geofence: GeoFence2) {
                scheduleHideKeyboard()
                presenter.toggleVisibility(geofence, false, !geofence.isVisible)
            }

            override fun onGeoFenceEditAccessClick(geofence: GeoFence2) {
                scheduleHideKeyboard()
                // Same call as the plain access click below except for the extra trailing true.
                presenter.changeAccess(this@GeoFenceListFragment, geofence, canEdit, true)
            }

            override fun onGeoFenceDeleteClick(geofence: GeoFence2) {
                scheduleHideKeyboard()
                showDeleteGeoFenceDialog(geofence)
            }

            override fun onGeoFenceEditClick(geofence: GeoFence2) {
                scheduleHideKeyboard()
                // The last argument tells the presenter it is a single geofence (false) or a group
                // (true); a null description is sent as an empty string.
                presenter.editGeoFence(
                    geofence.name,
                    geofence.description ?: "",
                    geofence.resourceId,
                    geofence.id,
                    resourcesWithAccess[geofence.resourceId] ?: false,
                    false
                )
            }

            override fun onGeoFenceShowOnMapClick(geofence: GeoFence2) {
                scheduleHideKeyboard()
                // With no attached activity the click does nothing.
                activity?.let {
                    presenter.showGeoFenceOnMap(it, geofence)
                }
            }

            override fun onGeoFenceAccessClick(geofence: GeoFence2) {
                scheduleHideKeyboard()
                presenter.changeAccess(this@GeoFenceListFragment, geofence, canEdit)
            }

            override fun onGroupShowOnMapClick(group: GeoFenceGroup) {
                scheduleHideKeyboard()
                activity?.let {
                    presenter.showGroupOnMap(it, group)
                }
            }

            override fun onGroupAccessClick(group: GeoFenceGroup) {
                presenter.changeGroupAccess(this@GeoFenceListFragment, group, canEdit)
            }

            override fun onGroupClick(group: GeoFenceGroup, pagePos: Int) {
                this@GeoFenceListFragment.scheduleHideKeyboard()
                this@GeoFenceListFragment.selectGroup(group, pagePos)
            }

            override fun onGroupEditClick(group: GeoFenceGroup) {
                scheduleHideKeyboard()
                presenter.editGeoFence(
                    group.name,
                    group.description ?: "",
                    group.resourceId,
                    group.id,
                    resourcesWithAccess[group.resourceId] ?: false,
                    true
                )
            }

            override fun onGroupVisibilityClick(group: GeoFenceGroup) {
                scheduleHideKeyboard()
                presenter.toggleGroupVisibility(group, false)
            }

            override fun onGroupDeleteClick(group: GeoFenceGroup) {
                scheduleHideKeyboard()
                showDeleteGroupDialog(group)
            }

            override fun onGeoFenceClick(geofence: GeoFence2, pagePos: Int) {
                this@GeoFenceListFragment.scheduleHideKeyboard()
                this@GeoFenceListFragment.selectGeoFence(geofence, pagePos)
            }
        })
        // Adapter page changes go straight to the host controller.
        itemsAdapter.setOnPageChanged { page ->
            ((targetController as? GeoFenceListView))?.showPage(page)
        }

        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (firstLayout) {
                    setLoading(true)
                    firstLayout = false
                }
            }
        })

        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Loading starts only after the view exists, so results can reach the adapter created in
        // onCreateView.
        presenter.loadData()
    }

    override fun onDestroyView(view: View) {
        // Open dialogs are closed before the view goes, so none stays shown against a destroyed
        // view.
        deleteGeoFenceDialog?.dismiss()
        deleteGroupDialog?.dismiss()
        super.onDestroyView(view)
    }

    /**
     * The adapter's filter narrows the list; the presenter hears of a search only when the text is
     * exactly one character long, so typing "a" then "ab" notifies once, at "a".
     */
    override fun showText(text: String) {
        itemsAdapter.filter.filter(text)
        if (text.length == 1) {
            presenter.onSearchStarted()
        }
    }

    /**
     * Puts the count into the localized search hint; returns null when detached from an activity.
     */
    override fun getStringRes(markers: Int): String? = activity?.let {
        String.format(
            it.resources.getString(R.string.search_among_geo_fences),
            markers
        )
    }

    override fun onEmptyResult() {
    }

    override fun onItemCountChanged(count: Int) {
    }

    /**
     * Marks the geofence as the only selection, saves position and selection in viewState for
     * later restore, highlights the row and scrolls it to the top (offset 0). A hidden geofence
     * also shows the empty state and asks the presenter to open it.
     */
    fun selectGeoFence(geoFence: GeoFence2, position: Int) {
        selectedGroup = null
        selectedGeoFence = geoFence
        (targetController as? GeoFenceListView)?.showGeoFenceDetails(geoFence)
        val state = viewState
        state?.setPosition(position)
        state?.setSelectedGeoFence(geoFence)
        state?.setSelectedGroup(null)
        itemsAdapter.selectPosition(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
        if (!geoFence.isVisible) {
            (targetController as? GeoFenceListView)?.showEmptyState()
            presenter.openGeoFence(geoFence)
        }
        presenter.onGeoFenceSelected(geoFence)
    }

    /**
     * Same as selectGeoFence for a group, without the hidden-item branch or a presenter
     * notification.
     */
    fun selectGroup(group: GeoFenceGroup, position: Int) {
        selectedGeoFence = null
        selectedGroup = group
        (targetController as? GeoFenceListView)?.showItem(group)
        val state = viewState
        state?.setPosition(position)
        state?.setSelectedGeoFence(null)
        state?.setSelectedGroup(group)
        itemsAdapter.selectPosition(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    override fun getFilters(): Filters = services.filters()

    override fun onGeoFenceOpened(item: GeoFence2) {
        (targetController as? GeoFenceListView)?.selectGeoFence(item)
    }

    override fun onGroupOpened(group: GeoFenceGroup) {
        (targetController as? GeoFenceListView)?.removeItem(group)
    }

    override fun onGroupSelected(group: GeoFenceGroup) {
    }

    override fun onGeoFenceSelected(geofence: GeoFence2) {
    }

    /**
     * A visibility change leaves the list to be realigned on the next data delivery.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        pendingScroll = true
    }

    /**
     * Later access and filter calls receive canEdit false, and the adapter stops offering edits.
     */
    override fun lockEditing() {
        itemsAdapter.setEditable(false)
        canEdit = false
    }

    override fun unlockEditing() {
        itemsAdapter.setEditable(true)
        canEdit = true
    }

    override fun showDetails(messageDetails: MessageDetails?) {
        navigationListener = messageDetails
    }

    /**
     * The negative button only closes the dialog; deletion happens only on the positive button.
     */
    private fun showDeleteGeoFenceDialog(geofence: GeoFence2) {
        this.activity?.let { context ->
            deleteGeoFenceDialog = MaterialAlertDialogBuilder(context)
                .setMessage(this.getStringOrEmpty(R.string.question_delete_geofence))
                .setNegativeButton(this.getStringOrEmpty(R.string.cancel)) { _, _ -> }
                .setPositiveButton(this.getStringOrEmpty(R.string.delete)) { _, _ ->
                    presenter.deleteGeoFence(geofence)
                }
                .show()
        }
    }

    private fun showDeleteGroupDialog(group: GeoFenceGroup) {
        this.activity?.let { context ->
            deleteGroupDialog = MaterialAlertDialogBuilder(context)
                .setMessage(this.getStringOrEmpty(R.string.question_delete_group_of_geofences))
                .setNegativeButton(this.getStringOrEmpty(R.string.cancel)) { _, _ -> }
                .setPositiveButton(this.getStringOrEmpty(R.string.delete)) { _, _ ->
                    presenter.deleteGroup(group)
                }
                .show()
        }
    }

    /**
     * Returning to the activity reselects the saved item when the next data arrives.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        pendingScroll = true
    }

    /**
     * Filtering by camera position carries the current edit permission.
     */
    override fun applyPageFilter(cameraPosition: CameraPosition2?) {
        this.presenter.applyFilter(
            this,
            canEdit,
            cameraPosition
        )
    }

    /**
     * Edit clicks read the stored map; the adapter receives it to update its rows.
     */
    override fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        itemsAdapter.updateAccess(resourcesWithAccess)
    }

    override fun clearAccess() {
        // Only the local map is cleared, so later edit clicks send false for every resource until
        // a new map arrives.
        resourcesWithAccess = emptyMap()
    }

    override fun updateEditMode(enable: Boolean) {
        // The qualified super call picks the GeoFenceListMvpView implementation by name.
        super<GeoFenceListMvpView>.updateEditMode(enable)
    }

    override fun setPageVisible(visible: Boolean) {
        presenter.setPageVisible(visible)
    }

    private var loadingVisible: Boolean = true

    override fun hideContent() {
        ((targetController as? GeoFenceListView))?.hideItems()
    }

    /**
     * Items go to the adapter first so the positions used by the selection steps below refer to
     * the new list.
     */
    override fun showGeoFences(geoFenceGroups: List<GeoFenceGroup>) {
        itemsAdapter.setItems(geoFenceGroups)
        if (pendingScroll) {
            val state = viewState
            val selectedGeoFence = state?.getSelectedGeoFence()
            if (state != null && selectedGeoFence != null) {
                selectGeoFence(selectedGeoFence, state.getSelectedPosition())
            }
            // The saved group is found again by matching both id and resourceId, and selected at
            // its index in the new list.
            if (state?.getSelectedGroup() != null) {
                val selectedGroup = state.getSelectedGroup()!!
                geoFenceGroups.forEachIndexed { index, group ->
                    if (group.id == selectedGroup.id && group.resourceId == state.getSelectedGroup()!!.resourceId) {
                        selectGroup(group, index)
                    } else {
                        for (geoFence in group.geoFences) {
                        }
                    }
                }
            }
            // Cleared after one restore, so later deliveries keep whatever the user selected
            // since.
            pendingScroll = false
        }

        // Each group's id and resourceId are compared with the queued geofence and the last match
        // wins; for example a match at index 2 of three groups calls selectGeoFence(geoFence, 2),
        // while no match leaves the position at -1 and selects nothing.
        pendingGeoFence?.let { geoFence ->
            if (geoFenceGroups.isNotEmpty()) {
                var selectedPosition = -1
                geoFenceGroups.forEachIndexed { index, group ->
                    if (group.id == geoFence.id && group.resourceId == geoFence.resourceId) {
                        selectedPosition = index
                    }
                }

                if (selectedPosition >= 0) {
                    selectGeoFence(geoFence, selectedPosition)
                }
            }
            // Cleared even when the list was empty or nothing matched.
            pendingGeoFence = null
        }

        (targetController as? GeoFenceListView)?.showItems(geoFenceGroups)
    }

    /**
     * Details go straight to the host controller.
     */
    override fun showGeoFenceDetails(details: GeoFenceDetails) {
        (targetController as? GeoFenceListView)?.showDetails(details)
    }

    /**
     * The error is shown through MainActivity, and its callback does nothing.
     */
    override fun showUpdateError() {
        (this.activity!! as MainActivity).showCriticalMessage(
            this.resources!!.getString(R.string.geofence_update_error)
        ) {
            // ignore
        }
    }

    /**
     * Hides the empty state that selectGeoFence shows for a hidden geofence before reporting the
     * error.
     */
    override fun showVisibilityError() {
        (targetController as? GeoFenceListView)?.hideEmptyState()
        (this.activity!! as MainActivity).showCriticalMessage(
            this.resources!!.getString(R.string.geofence_update_visibility_error)
        ) {
            // ignore
        }
    }

    /**
     * Gives the base class a new, empty state holder for position and selection.
     */
    override fun createViewState(): GeoFenceListState = GeoFenceListState()

    /**
     * Only queues the geofence; it is selected when the next showGeoFences finds it.
     */
    override fun openGeoFence(item: GeoFence2) {
        this.pendingGeoFence = item
    }

}
