/*
 * Feeds groups and their units into an expandable RecyclerView list, with a name filter and an
 * optional promo card. allGroups holds the full list from setItems. When a filter text is set, the
 * Filter runs and publishResults receives the matches. Both paths end in submitWithPromo, which
 * puts the promo row first when it is enabled and then hands the list to the base adapter.
 * Removing a group updates allGroups locally first and then asks the presenter to delete it.
 */
package app.groups

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemAdapter
import app.databinding.GroupItemBinding
import app.databinding.PromoItemBinding
import app.model.GroupModel
import app.model.UnitModel
import app.promo.PromoListener
import app.promo.PromoViewHolder
import app.utils.ItemTypeProvider

class GroupsAdapter(
    private val clickListener: ItemClickListener,
    private val promoListener: PromoListener,
    private val groupsController: GroupsFragment
) : ItemAdapter<GroupModel, UnitModel>(), Filterable, ItemTypeProvider {

    interface ItemClickListener {
        fun onMenuItemSelected(item: MenuItem, selectedGroups: List<Long>, selectedUnit: Long?)
        fun onItemClick(item: UnitModel, action: Int)
    }

    /**
     * Written by performFiltering, which Filter runs off the main thread; setItems reads it to
     * decide whether new data must pass through the filter again.
     */
    @Volatile
    var filterText: CharSequence? = null
        private set
    lateinit var groupsPresenter: GroupsPresenter

    private var promoEnabled: Boolean = false

    private var filteredGroups: List<GroupModel> = emptyList()
    /**
     * Unfiltered source list; it is volatile because the background filtering pass reads it.
     */
    @Volatile
    private var allGroups: List<GroupModel> = emptyList()

    private val filter: Filter = object : Filter() {
        // Matches by case-insensitive substring on the group name, so the constraint "van" keeps
        // "Vans North" and drops "Trucks". A null or empty constraint returns every group.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            filterText = constraint

            val results = FilterResults()

            if (constraint.isNullOrEmpty()) {
                results.values = allGroups
                results.count = allGroups.size
            } else {
                val filteredList = mutableListOf<GroupModel>()

                allGroups.forEach {
                    if (it.name.lowercase().contains(constraint.toString().lowercase())) {
                        filteredList.add(it)
                    }
                }

                results.values = filteredList
                results.count = filteredList.size
            }
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Only the first element's type is checked before the cast; a result that is not a
            // list, or is an empty list, becomes an empty list.
            filteredGroups = filterResults.values
                .let {
                    if (it is List<*>) {
                        if (it.isEmpty()) {
                            emptyList()
                        } else if (it[0] is GroupModel) {
                            it as List<GroupModel>
                        } else {
                            emptyList()
                        }
                    } else {
                        emptyList()
                    }
                }

            // The hint count comes from filteredGroups, which does not contain the promo row that
            // submitWithPromo adds.
            submitWithPromo(filteredGroups, true)
            groupsController.updateEmptyHint(filteredGroups.size)
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    // The promo card, when enabled, takes the first row with view type 42
    override fun getItemViewType(position: Int): Int {
        return if (promoEnabled && position == 0) {
            42
        } else {
            super.getItemViewType(position)
        }
    }

    override fun setItems(items: List<GroupModel>, animate: Boolean) {
        this.allGroups = items

        if (filterText.isNullOrEmpty()) {
            this.filteredGroups = items

            submitWithPromo(items, animate)
        } else {
            // With an active filter, the new data appears only later, when publishResults submits
            // the matches.
            filter.filter(filterText)
        }
    }

    private fun submitWithPromo(items: List<GroupModel>, animate: Boolean) {
        // Prepending the promo item is what puts the promo row at position 0, as getItemViewType
        // expects.
        if (promoEnabled) {
            val decks = mutableListOf(GroupModel.promoItem())
            decks.addAll(items)
            super.setItems(decks, animate)
        } else {
            super.setItems(items, animate)
        }
    }

    override fun removeGroup(removeIndex: Int) {
        // For a group or collapsed row this is the group id, so allGroups is searched by it; the
        // presenter deletes that same id after the list is updated.
        val itemId = getItemId(removeIndex)

        val groups = allGroups.toMutableList()
        val first = groups.firstOrNull { it.groupId == itemId }
        groups.remove(first)

        setItems(groups)
        groupsPresenter.deleteGroup(itemId)
    }

    override fun createComposeHolder(childViewGroup: ViewGroup, viewType: Int): ComposeGroupViewHolder {
        return ComposeGroupViewHolder(
            ComposeView(childViewGroup.context),
            groupsPresenter,
            clickListener
        )
    }

    override fun createGroupHolder(parentViewGroup: ViewGroup, viewType: Int): GroupItemViewHolder {
        val binding = GroupItemBinding.inflate(LayoutInflater.from(parentViewGroup.context), parentViewGroup, false)

        return GroupItemViewHolder(
            binding,
            groupsPresenter,
            clickListener
        )
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val binding = GroupItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)

                GroupItemViewHolder(
                    binding,
                    groupsPresenter,
                    clickListener
                )
            }

            42 -> {
                val binding = PromoItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false);
                // Each promo action forwards to the outer listener, turns the promo off and
                // resubmits allGroups so the card row goes away; setItems reapplies any active
                // filter.
                PromoViewHolder(binding, object : PromoListener {
                    override fun onPrimaryAction() {
                        promoListener.onPrimaryAction()

                        setPromoEnabled(false)
                        setItems(allGroups, true)
                    }

                    override fun onSecondaryAction() {
                        promoListener.onSecondaryAction()

                        setPromoEnabled(false)
                        setItems(allGroups, true)
                    }

                    override fun onDismiss() {
                        promoListener.onDismiss()

                        setPromoEnabled(false)
                        setItems(allGroups, true)
                    }

                })
            }

            else -> {
                super.onCreateViewHolder(viewGroup, viewType)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return when {
            // Both checks are joined with or, so each is evaluated. A group or collapsed row
            // yields the group id, or 0 when that is null, and any other row yields its unit's id.
            currentItems[position].isGroupItem() or currentItems[position].isCollapsed() -> {
                currentItems[position].value!!.groupId ?: 0L
            }

            else -> {
                currentItems[position].item!!.id
            }
        }
    }

    fun setPromoEnabled(enabled: Boolean) {
        // Only sets the flag; the list changes on the next setItems call.
        this.promoEnabled = enabled
    }
}
