/*
 * Binds GeoFence2 items from BaseListAdapter into rows and sends row taps, the visibility button
 * and the overflow menu to one ItemListener. The access map, the controls flag and the selected
 * position are adapter state, and each setter redraws every row. A row's menu actions are built
 * when its button is tapped, from the state at that moment rather than at bind time.
 */
package app.geofences.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.rastreasul.rastreasul.R
import common.BaseListAdapter
import common.BindableViewHolder
import common.hide
import common.show
import databinding.GeoFenceRowBinding
import model.GeoFence2

/**
 * The geofence page's rows: icon, name, description, a visibility toggle and a menu of the row's
 * actions. Editing actions are offered only while controls are enabled and the geofence's
 * resource grants edit access. The page listener gets the number of rows shown after each change.
 */
class GeoFenceListAdapter(private val context: Context) :
    BaseListAdapter<GeoFenceListAdapter.ViewHolder, GeoFence2>() {

    /**
     * Row callbacks. With no listener set, taps do nothing and the menu gets no actions, so it
     * never opens.
     */
    interface ItemListener {
        fun onVisibilityClick(item: GeoFence2)
        fun onEditResourcesClick(item: GeoFence2)
        fun onDeleteClick(item: GeoFence2)
        fun onEditInfoClick(item: GeoFence2)
        fun onInfoClick(item: GeoFence2)
        fun onEditClick(item: GeoFence2)
        fun onItemSelected(item: GeoFence2, position: Int)
    }

    /**
     * Null until setPageListener is called; onPositionChanged forwards its value unchanged.
     */
    private var pageListener: ((Int) -> Unit)? = null
    private var itemListener: ItemListener? = null
    /**
     * Maps a resource id to edit access. A resource missing from the map counts the same as false.
     */
    private var resourcesWithAccess: Map<Long, Boolean> = emptyMap()
    private var controlsEnabled = true
    /**
     * -1 highlights no row, since adapter positions start at 0.
     */
    private var selectedPosition = -1

    fun setPageListener(listener: (Int) -> Unit) {
        pageListener = listener
    }

    fun setItemListener(listener: ItemListener) {
        itemListener = listener
    }

    fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        notifyDataSetChanged()
    }

    fun setControlsEnabled(enabled: Boolean) {
        controlsEnabled = enabled
        notifyDataSetChanged()
    }

    /**
     * Every row is redrawn because the previously highlighted row must be cleared as well as the
     * new one set.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onPositionChanged(position: Int) {
        pageListener?.invoke(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(GeoFenceRowBinding.inflate(LayoutInflater.from(context), parent, false))

    inner class ViewHolder(private val binding: GeoFenceRowBinding) :
        RecyclerView.ViewHolder(binding.root), BindableViewHolder<GeoFence2> {

        override fun bind(item: GeoFence2, position: Int) {
            val size = context.resources.getDimensionPixelSize(R.dimen.default_list_item_image_size)
            // A null type falls back to 0 when GeoFence2.iconByType picks the fallback icon.
            binding.iconImageView.loadIcon(item.icon, GeoFence2.iconByType(item.type ?: 0), size)
            binding.nameTextView.text = item.name
            // Null and empty descriptions both hide the line. Rows are recycled, so the other
            // branch must call show to undo an earlier hide.
            if (item.description.isNullOrEmpty()) {
                binding.detailsTextView.hide()
            } else {
                binding.detailsTextView.text = item.description
                binding.detailsTextView.show()
            }
            binding.visibilityButton.setImageResource(
                if (item.isVisible) R.drawable.ic_visibility else R.drawable.ic_visibility_off
            )
            // position is the bind-time position, and the row's click listener reports that same
            // value.
            binding.root.isActivated = position == selectedPosition
            binding.root.setOnClickListener { itemListener?.onItemSelected(item, position) }
            binding.visibilityButton.setOnClickListener { itemListener?.onVisibilityClick(item) }
            // The action list is built on each tap of the menu button, so it follows the current
            // access and controls.
            binding.moreButton.setOnClickListener { showRowActions(it, actionsOf(item)) }
        }

        private fun actionsOf(item: GeoFence2): List<Pair<Int, () -> Unit>> {
            // With no listener there are no actions, and showRowActions returns without opening a
            // menu.
            val listener = itemListener ?: return emptyList()
            val actions = mutableListOf(
                rowAction(R.string.geofence_action_info) { listener.onInfoClick(item) },
                rowAction(R.string.geofence_action_edit_description) { listener.onEditInfoClick(item) }
            )
            // Info and description editing are offered for every row. For example, disabled
            // controls or a resource mapped to false give two actions; otherwise there are five.
            if (controlsEnabled && resourcesWithAccess[item.resourceId] == true) {
                actions += rowAction(R.string.geofence_action_edit) { listener.onEditClick(item) }
                actions += rowAction(R.string.geofence_action_edit_resources) { listener.onEditResourcesClick(item) }
                actions += rowAction(R.string.geofence_action_delete) { listener.onDeleteClick(item) }
            }
            return actions
        }
    }
}
