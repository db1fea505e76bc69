/*
 * Binds one group header row in an expandable list. bind copies the group's unit ids, group id and
 * edit and delete rights into fields, then fills the title, unit count and icon and sets the arrow
 * and title colour. The more button opens a popup menu whose entries are enabled from those stored
 * fields. A chosen entry goes to the adapter's click listener together with the unit ids and group
 * id, so bind must have run before the menu is shown.
 */
package app.groups

import android.view.MenuItem
import app.adapter.ItemViewHolder
import app.databinding.GroupItemBinding
import app.feedback.PopupMenus
import app.model.GroupModel
import app.model.UnitModel
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R

class GroupItemViewHolder(
    private val binding: GroupItemBinding,
    private val groupsPresenter: GroupsPresenter,
    private val clickListener: GroupsAdapter.ItemClickListener
) : ItemViewHolder<GroupModel, UnitModel>(
    binding.root
) {

    /**
     * Reset on every bind, because the holder is reused for other groups; when this list is empty,
     * all three menu flags passed below are false.
     */
    private var units: List<Long> = ArrayList()
    private var groupId: Long? = null
    private var canEdit = false
    private var canDelete = false

    init {
        binding.moreButton.setOnClickListener { onMoreClick() }
    }


    private fun onMoreClick() {
        showMoreMenu()
    }

    private fun showMoreMenu() {
        PopupMenus.showUnitGroupMenu(
            binding.moreButton,
            canEdit && units.isNotEmpty(),
            units.isNotEmpty(),
            canDelete && units.isNotEmpty() && !groupsPresenter.canCreateGroup()
        ) {
            onMenuItemSelected(it)
        }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        clickListener.onMenuItemSelected(item, units, groupId)
        // Returning true reports the selection as handled.
        return true
    }

    override fun applyExpandState(expanded: Boolean, animate: Boolean) {
        val context = itemView.context

        if (expanded) {
            binding.arrowView.setImageResource(R.drawable.arrow_expanded_color_primary)
            binding.titleView.setTextColor(ViewUtils.getColorCompat(context, R.color.colorPrimary))
        } else {
            binding.arrowView.setImageResource(R.drawable.arrow_collapsed)
            binding.titleView.setTextColor(ViewUtils.getColorCompat(context, R.color.text_default))
        }
    }

    override fun bind(parent: GroupModel, index: Int) {
        this.units = parent.unitIds
        this.groupId = parent.groupId
        this.canEdit = parent.canEdit
        this.canDelete = parent.canDelete

        binding.titleView.text = parent.name
        binding.unitsView.text = String.format(view.context.getString(R.string.units_in_group), ViewUtils.formatNumber(parent.units.size))
        binding.iconView.setIconUrl(parent.iconUrl)

        // A group with no units is always drawn collapsed, whatever its stored expand state.
        if (units.isNotEmpty()) {
            applyExpandState(isExpanded())
        } else {
            applyExpandState(false)
        }
    }
}
