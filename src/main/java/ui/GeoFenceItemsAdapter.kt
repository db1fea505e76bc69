/*
 * Binds each GeoFenceGroup to one row: a header with icon, name, geofence count and visibility
 * button, then one child line inflated for every geofence in the group. Clicks and menu choices
 * only go to the Listener; the adapter changes no item. Three settings decide the highlighted row
 * and which menu actions appear: the selected position, whether editing is allowed, and the
 * resource-to-edit-access map. Setting any of them rebinds every row.
 */
package ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.geofences.ui.rowAction
import app.geofences.ui.showRowActions
import br.rastreasul.rastreasul.R
import common.BaseListAdapter
import common.BindableViewHolder
import common.hide
import common.show
import databinding.GeoFenceRowBinding
import model.GeoFence2

/**
 * The groups page's rows: one row a group, with the group's geofences listed under it. A group
 * row shows its name and geofence count, a visibility toggle and a menu of its actions; each
 * geofence line has its own toggle and menu. Editing actions are offered only while editing is
 * allowed and the resource grants edit access. The page listener gets the number of rows shown.
 */
class GeoFenceItemsAdapter : BaseListAdapter<GeoFenceItemsAdapter.ViewHolder, GeoFenceGroup>() {

    /**
     * Every callback hands back the bound item. The two plain click callbacks also pass the
     * adapter position of the group row.
     */
    interface Listener {
        fun onGeoFenceVisibilityClick(geofence: GeoFence2)
        fun onGeoFenceEditAccessClick(geofence: GeoFence2)
        fun onGeoFenceDeleteClick(geofence: GeoFence2)
        fun onGeoFenceEditClick(geofence: GeoFence2)
        fun onGeoFenceShowOnMapClick(geofence: GeoFence2)
        fun onGeoFenceAccessClick(geofence: GeoFence2)
        fun onGroupShowOnMapClick(group: GeoFenceGroup)
        fun onGroupAccessClick(group: GeoFenceGroup)
        fun onGroupClick(group: GeoFenceGroup, pagePos: Int)
        fun onGroupEditClick(group: GeoFenceGroup)
        fun onGroupVisibilityClick(group: GeoFenceGroup)
        fun onGroupDeleteClick(group: GeoFenceGroup)
        fun onGeoFenceClick(geofence: GeoFence2, pagePos: Int)
    }

    /**
     * While this is null, clicks do nothing and menus get no actions.
     */
    private var listener: Listener? = null
    private var onPageChanged: ((Int) -> Unit)? = null
    /**
     * By default editing is allowed, but the access map is empty. So no delete or edit-access
     * action shows until updateAccess grants a resource.
     */
    private var editable = true
    private var resourcesWithAccess: Map<Long, Boolean> = emptyMap()
    /**
     * -1 matches no position, so no row is activated.
     */
    private var selectedPosition = -1

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setOnPageChanged(onPageChanged: (Int) -> Unit) {
        this.onPageChanged = onPageChanged
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun updateAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        notifyDataSetChanged()
    }

    /**
     * Passes the base adapter's position change on to the page, if a callback was set.
     */
    override fun onPositionChanged(position: Int) {
        onPageChanged?.invoke(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(GeoFenceRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Example: with editable true and the map {7 to true}, resource 7 may edit. Resource 8, which
     * is absent, may not, and neither may 7 if it were mapped to false. With editable false, no
     * resource may edit.
     */
    private fun canEdit(resourceId: Long) = editable && resourcesWithAccess[resourceId] == true

    inner class ViewHolder(private val binding: GeoFenceRowBinding) :
        RecyclerView.ViewHolder(binding.root), BindableViewHolder<GeoFenceGroup> {

        override fun bind(item: GeoFenceGroup, position: Int) {
            val context = binding.root.context
            val size = context.resources.getDimensionPixelSize(R.dimen.default_list_item_image_size)
            // A group row always shows the polygon drawable, with no remote icon.
            binding.iconImageView.loadIcon(null, R.drawable.ic_geofence_poly, size)
            binding.nameTextView.text = item.name
            binding.detailsTextView.text = item.geoFences.size.toString()
            binding.detailsTextView.show()
            // The eye is open when at least one geofence is visible. That matches
            // toggleGroupVisibility, which then hides them all.
            binding.visibilityButton.setImageResource(
                if (item.geoFences.any { it.isVisible }) R.drawable.ic_visibility else R.drawable.ic_visibility_off
            )
            binding.root.isActivated = position == selectedPosition
            binding.headerLayout.setOnClickListener { listener?.onGroupClick(item, position) }
            binding.visibilityButton.setOnClickListener { listener?.onGroupVisibilityClick(item) }
            binding.moreButton.setOnClickListener { showRowActions(it, groupActions(item)) }

            // Old child lines must be cleared because a recycled row still holds the lines of the
            // group it showed before. A group with no geofences hides the container.
            binding.childrenLayout.removeAllViews()
            if (item.geoFences.isEmpty()) binding.childrenLayout.hide() else binding.childrenLayout.show()
            for (geoFence in item.geoFences) {
                // Each child line reuses the row layout and is attached straight into the
                // container.
                val line = GeoFenceRowBinding.inflate(LayoutInflater.from(context), binding.childrenLayout, true)
                // A geofence with no type gets the fallback icon for type 0.
                line.iconImageView.loadIcon(geoFence.icon, GeoFence2.iconByType(geoFence.type ?: 0), size)
                line.nameTextView.text = geoFence.name
                line.visibilityButton.setImageResource(
                    if (geoFence.isVisible) R.drawable.ic_visibility else R.drawable.ic_visibility_off
                )
                // The position passed is the group row's, since the geofence lines are not adapter
                // items.
                line.root.setOnClickListener { listener?.onGeoFenceClick(geoFence, position) }
                line.visibilityButton.setOnClickListener { listener?.onGeoFenceVisibilityClick(geoFence) }
                line.moreButton.setOnClickListener { showRowActions(it, geoFenceActions(geoFence)) }
            }
        }

        private fun groupActions(group: GeoFenceGroup): List<Pair<Int, () -> Unit>> {
            // With no listener, showRowActions gets an empty list.
            val listener = listener ?: return emptyList()
            val actions = mutableListOf(
                rowAction(R.string.geofence_action_show_on_map) { listener.onGroupShowOnMapClick(group) },
                rowAction(R.string.geofence_action_access) { listener.onGroupAccessClick(group) },
                rowAction(R.string.geofence_action_edit_description) { listener.onGroupEditClick(group) }
            )
            // Delete is added only when canEdit holds. Show on map, access and edit description
            // are always offered.
            if (canEdit(group.resourceId)) {
                actions += rowAction(R.string.geofence_action_delete) { listener.onGroupDeleteClick(group) }
            }
            return actions
        }

        private fun geoFenceActions(geoFence: GeoFence2): List<Pair<Int, () -> Unit>> {
            val listener = listener ?: return emptyList()
            val actions = mutableListOf(
                rowAction(R.string.geofence_action_show_on_map) { listener.onGeoFenceShowOnMapClick(geoFence) },
                rowAction(R.string.geofence_action_access) { listener.onGeoFenceAccessClick(geoFence) },
                rowAction(R.string.geofence_action_edit_description) { listener.onGeoFenceEditClick(geoFence) }
            )
            // An editable geofence gets edit access and then delete, after the three common
            // actions.
            if (canEdit(geoFence.resourceId)) {
                actions += rowAction(R.string.geofence_action_edit_access) { listener.onGeoFenceEditAccessClick(geoFence) }
                actions += rowAction(R.string.geofence_action_delete) { listener.onGeoFenceDeleteClick(geoFence) }
            }
            return actions
        }
    }
}
