/*
 * A Conductor controller that shows a searchable list of geofences, passes each row action to a
 * GeoFencePresenter and mirrors the selection to its target controller. The presenter pushes data
 * in through showGeoFences. That method fills the adapter and drops a selection that has
 * disappeared. It then reapplies the selection saved in ListState if restoreSelection is set,
 * selects any item queued by openGeoFence, and finally forwards the list. Selection is kept in
 * three places: selectedItem, the adapter's highlighted position and the viewState fields;
 * selectItem and deselectItem update them together. onCreateView must run before any call that
 * touches the lateinit adapter or layout manager.
 */
package app.geofences.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.geofences.GeoFenceBasePresenter
import app.geofences.GeoFencesPagerAdapter
import app.ui2.MessageDetails
import app.ui2.MessageView
import br.rastreasul.rastreasul.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import model.GeoFence2
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.Controller
import databinding.GeoFenceListBinding
import mapobjects.CameraPosition2

/**
 * Calls to the host go through targetController only when it also implements
 * app.geofences.GeoFenceListView; otherwise they are silently dropped.
 */
class GeoFenceListFragment<T> : GeoFenceBasePresenter<GeoFenceListView, GeoFencePresenter, ListState>, GeoFenceListView,
        GeoFencesPagerAdapter.GeoFencesDependent, MessageView
        where T : Controller, T : app.geofences.GeoFenceListView {

    private lateinit var binding: GeoFenceListBinding
    private lateinit var itemsAdapter: GeoFenceListAdapter
    // Set by openGeoFence and used once by the next showGeoFences, which selects it if found and
    // then clears it.
    private var pendingItem: GeoFence2? = null
    // Compared by id plus resourceId, never by object equality.
    private var selectedItem: GeoFence2? = null
    private var deleteDialog: AlertDialog? = null
    // Toggled by disableControls/enableControls and passed to the presenter's edit and
    // resource-chooser calls.
    private var editable = true
    // Maps resource id to an edit-permission flag; a missing key counts as false in
    // onEditInfoClick.
    private var resourcesWithAccess: Map<Long, Boolean> = LinkedHashMap()
    // Set on attach, on any visibility change and on network loss; the next showGeoFences
    // reselects the item stored in viewState, then clears it.
    private var restoreSelection = false
    private var host: MessageDetails? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    constructor(listener: T) : super() {
        // Gives the host-facing calls below a target; the Bundle constructor sets none itself.
        targetController = listener
    }

    constructor(args: Bundle) : super(args)

    override fun createPresenter(): GeoFencePresenter = services.geofencesUiPresenter()

    override fun createViewState(): ListState {
        return ListState()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        restoreSelection = true
    }

    override fun onVisibilityChanged(visible: Boolean) {
        restoreSelection = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = GeoFenceListBinding.inflate(inflater, container, false)
        itemsAdapter = GeoFenceListAdapter(binding.root.context)
        linearLayoutManager = LinearLayoutManager(binding.root.context)
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = itemsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Every scroll-state change, including the return to idle, schedules hiding
                    // the keyboard.
                    scheduleHideKeyboard()
                }
            })
        }
        itemsAdapter.setPageListener { position ->
            (targetController as? app.geofences.GeoFenceListView)?.showPage(position)
        }
        itemsAdapter.setItemListener(object : GeoFenceListAdapter.ItemListener {
            override fun onVisibilityClick(item: GeoFence2) {
                scheduleHideKeyboard()
                // The map is centered only when a hidden geofence is being shown; the list is not
                // reopened.
                presenter.makeGeoFenceVisible(item, showList = false, centerMap = !item.isVisible)
            }

            override fun onEditResourcesClick(item: GeoFence2) {
                scheduleHideKeyboard()
                // Passes shouldEnableResources = true, unlike onEditClick, which keeps the default
                // false.
                presenter.editGeoFence(this@GeoFenceListFragment, item, editable, true)
            }
            override fun onDeleteClick(item: GeoFence2) {
                scheduleHideKeyboard()
                showDeleteDialog(item)
            }

            override fun onEditInfoClick(item: GeoFence2) {
                scheduleHideKeyboard()
                // A null description becomes an empty string, and edit access falls back to false
                // when the resource is not in the map.
                presenter.openGeoFenceEditor(item.name, item.description ?: "", item.resourceId, item.id,
                        resourcesWithAccess[item.resourceId] ?: false)
            }

            override fun onInfoClick(item: GeoFence2) {
                scheduleHideKeyboard()
                // The info call needs a Context, so nothing happens while detached.
                if (activity != null) {
                    presenter.showGeoFenceInfo(activity!!, item)
                }
            }

            override fun onEditClick(item: GeoFence2) {
                scheduleHideKeyboard()
                presenter.editGeoFence(this@GeoFenceListFragment, item, editable)
            }

            override fun onItemSelected(item: GeoFence2, position: Int) {
                scheduleHideKeyboard()
                selectItem(item, position)
            }

        })
        return binding.root
    }

    override fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        // Kept locally for onEditInfoClick and pushed to the adapter for row rendering.
        itemsAdapter.setResourcesWithAccess(resourcesWithAccess)
    }

    override fun getStringRes(count: Int): String? {
        // The count is substituted into the search hint, e.g. 5 geofences gives the string
        // formatted with 5; returns null when no activity is attached.
        return if (activity != null) String.format(activity!!.resources.getString(R.string.search_among_geo_fences), count) else null
    }

    private fun showDeleteDialog(geoFence: GeoFence2) {
        val activity = activity ?: return
        // Stored so onDestroyView can dismiss it. Only the positive button deletes, and cancel
        // just closes the dialog.
        deleteDialog = MaterialAlertDialogBuilder(activity)
                .setMessage(getStringOrEmpty(R.string.question_delete_geofence))
                .setNegativeButton(getStringOrEmpty(R.string.cancel)) { _, _ -> }
                .setPositiveButton(getStringOrEmpty(R.string.delete)) { _, _ -> presenter.deleteGeoFence(geoFence) }
                .show()
    }

    override fun onViewCreated(view: View) {
        // scrollEnabled starts true, so a first creation reports the network as available before
        // the base class and presenter start.
        if (scrollEnabled) setNetworkAvailable(true)
        super.onViewCreated(view)
        presenter.onScreenStarted()
    }

    override fun onDestroyView(view: View) {
        // Dismissed here so the dialog does not stay on screen after its view is gone.
        deleteDialog?.dismiss()
        super.onDestroyView(view)
    }

    override fun setPageVisible(pageVisible: Boolean) {
        presenter.setFilterEnabled(pageVisible)
    }

    override fun applyPageFilter(cameraPosition: CameraPosition2?) {
        presenter.showResourceChooser(this, editable, cameraPosition)
    }

    private var scrollEnabled = true
    // Ignored while there is no view. Losing the network marks the selection for restoring on the
    // next list delivery.
    override fun setNetworkAvailable(networkAvailable: Boolean) {
        if (view != null) {
            if (!networkAvailable) {
                restoreSelection = true
            }
            scrollEnabled = networkAvailable
        }
    }

    override fun showDetails(details: MessageDetails?) {
        host = details
    }

    override fun showGeoFenceDetails(geoFence: GeoFenceDetails) {
        (targetController as? app.geofences.GeoFenceListView)?.showDetails(geoFence)
    }

    override fun onScrolled(position: Int) {

    }

    override fun disableControls() {
        // The adapter's controls and the editable flag are changed together, so row buttons and
        // presenter calls agree.
        itemsAdapter.setControlsEnabled(false)
        editable = false
    }

    override fun enableControls() {
        itemsAdapter.setControlsEnabled(true)
        editable = true
    }

    override fun showVisibilityError() {
        (targetController as? app.geofences.GeoFenceListView)?.hideEmptyState()
        (activity!! as MainActivity).showCriticalMessage(resources!!.getString(R.string.geofence_update_visibility_error)) {

        }
    }

    override fun showUpdateError() {
        (activity!! as MainActivity).showCriticalMessage(resources!!.getString(R.string.geofence_update_error)) {

        }
    }

    override fun onAddGeoFence() {
        (targetController as? app.geofences.GeoFenceListView)?.hideItems()
    }

    override fun onItemClick(item: GeoFence2) {
        (targetController as? app.geofences.GeoFenceListView)?.selectGeoFence(item)
        (targetController as? app.geofences.GeoFenceListView)?.hideEmptyState()
    }

    override fun openGeoFence(item: GeoFence2) {
        pendingItem = item
    }

    override fun clearAccess() {
        resourcesWithAccess = emptyMap()
    }

    override fun showGeoFences(geoFences: List<GeoFence2>) {
        // An empty list leaves the adapter's items and the current selection untouched.
        if (geoFences.isNotEmpty()) {
            itemsAdapter.setItems(geoFences)
            // Drop the selection when the selected geofence is no longer in the list
            selectedItem?.let {
                val exists = geoFences.any { geoFence2 ->
                    geoFence2.id == it.id && geoFence2.resourceId == it.resourceId
                }
                if (!exists) {
                    deselectItem(it)
                }
            }
        }

        // Runs after the stale-selection check and reuses the position saved with the item.
        if (restoreSelection) {
            val listState = viewState
            val geoFence2 = listState?.selectedItem
            if (listState != null && geoFence2 != null) {
                selectItem(geoFence2, listState.selectedPosition)
            }
            // Cleared even when viewState holds no item, so only one delivery tries to restore.
            restoreSelection = false
        }

        pendingItem?.let { pending ->
            if (geoFences.isNotEmpty()) {
                // Index of the last list entry matching the pending geofence, or -1
                val posFence = geoFences.withIndex().fold(-1) { result, (i, g) ->
                    if (g.id == pending.id && g.resourceId == pending.resourceId) {
                        i
                    } else result
                }
                // For a list [A, B, A] where the pending item matches both A entries, posFence is
                // 2; with no match it stays -1 and nothing is selected.
                if (posFence >= 0) {
                    selectItem(pending, posFence)
                }
            }
            // Cleared even when the list was empty or had no match, so the request is not retried.
            pendingItem = null
        }

        (targetController as? app.geofences.GeoFenceListView)?.showGeoFences(geoFences)
    }

    override fun deselectItem(item: GeoFence2) {
        // Acts only when the item matches the current selection by id and resourceId; it then
        // clears all three copies and tells the target to remove it.
        if (selectedItem?.id == item.id && selectedItem?.resourceId == item.resourceId) {
            selectedItem = null
            (targetController as? app.geofences.GeoFenceListView)?.removeGeoFence(item)
            viewState?.selectedPosition = -1
            viewState?.selectedItem = null
            itemsAdapter.setSelectedPosition(-1)
        }
    }

    // Highlights the row and scrolls it to the top (offset 0). A hidden item is first shown
    // through the presenter with list and centering on. A visible one triggers onItemClick after
    // 300 ms, and only if a view is still attached then.
    fun selectItem(item: GeoFence2, position: Int) {
        selectedItem = item
        (targetController as? app.geofences.GeoFenceListView)?.showGeoFenceDetails(item)
        itemsAdapter.setSelectedPosition(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
        if (!item.isVisible) {
            (targetController as? app.geofences.GeoFenceListView)?.showEmptyState()
            presenter.makeGeoFenceVisible(item)
        } else {
            view?.postDelayed({
                onItemClick(item)
            }, 300)
        }
        // The presenter learns of the selection in both branches.
        presenter.selectGeoFence(item)
        viewState?.selectedPosition = position
        viewState?.let {
            // The item is marked visible and saved for restoring only when a viewState exists.
            item.isVisible = true
            it.selectedItem = item
        }
    }

    override fun onListEmpty() {

    }

    override fun showText(text: String) {
        // The search starts only when the text is exactly one character, e.g. typing "a" or
        // deleting "ab" back to "a"; "ab" does not.
        itemsAdapter.filter.filter(text)
        if (text.length == 1) {
            presenter.onSearchStarted()
        }
    }
}
