/*
 * Shows a searchable list of items of one type so the user can pick one, and hands the pick to the
 * target controller set at construction. The selected template, selected item and item type are
 * also written into the args bundle, so the bundle constructor can rebuild the same state when the
 * screen is recreated. Loading always goes through the presenter: visibility changes and reload
 * show the progress bar and ask for items, and the presenter answers through showItems and
 * hideProgress. Search text filters the inner adapter. A row tap notifies the target and then pops
 * this controller.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseViewStateFragment
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.support.views.SearchView
import common.BaseListAdapter
import common.BindableViewHolder
import common.dimenPx
import common.hide
import common.invisible
import common.setVisible
import common.show
import com.bluelinelabs.conductor.Controller
import databinding.ItemRowBinding
import databinding.ItemSelectionBinding
import model.GeoFence2

/**
 * Lists items of one ItemType for picking. T must be both a Controller and an ItemListener,
 * because it becomes the target controller that receives the chosen item.
 */
class ItemSelectionFragment<T> :
    BaseViewStateFragment<ItemListView, ItemListPresenter, BundleStateSaver>,
    ItemListView where T : Controller, T : ItemSelectionFragment.ItemListener {

    private lateinit var binding: ItemSelectionBinding
    /**
     * Holds an ItemType enum name, not the enum itself; onCreateView turns it back with valueOf,
     * which throws IllegalArgumentException for an unknown name.
     */
    private var itemType: String = "UNITS"

    /**
     * Property initializers run before a secondary constructor body, so these assignments are not
     * overwritten by the null defaults declared below. With no template the type falls back to
     * "UNITS".
     */
    constructor(selectedItemModel: ItemModel?, selectedTemplate: TemplateModel?, listener: T) : super() {
        this.selectedItem = selectedItemModel
        this.selectedTemplate = selectedTemplate
        this.itemType = selectedTemplate?.itemType?.name ?: "UNITS"
        args.putParcelable("selectedItemModel", selectedItemModel)
        args.putParcelable("selectedTemplate", selectedTemplate)
        args.putString("itemType", itemType)
        // The click handler in ItemViewHolder reads this target to deliver the chosen item.
        targetController = listener
    }

    /**
     * Rebuilds state from the bundle written by the other constructor; a missing "itemType" key
     * gives "UNITS".
     */
    constructor(args: Bundle) : super(args) {
        selectedItem = args.getParcelable("selectedItemModel")
        selectedTemplate = args.getParcelable("selectedTemplate")
        itemType = args.getString("itemType", "UNITS")
    }

    /**
     * Inner class, so it reads binding, selectedItem and the router of this fragment.
     */
    private val adapter: ItemsAdapter = ItemsAdapter()
    private var selectedItem: ItemModel? = null
    private var selectedTemplate: TemplateModel? = null

    override fun createPresenter(): ItemListPresenter {
        return services.bindingPresenter()
    }

    /**
     * Runs on every visibility change and sends the current template and selection; the result
     * arrives later through showItems.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        setLoading(true)
        presenter.onItemSelected(selectedTemplate, selectedItem)
    }

    override fun reload() {
        setLoading(true)
        presenter.onItemSelected(selectedTemplate, selectedItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = ItemSelectionBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        val title = when (ItemType.valueOf(itemType)) {
            ItemType.UNITS -> resources?.getString(R.string.reports_object)
            ItemType.GROUPS -> resources?.getString(R.string.group)
            ItemType.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
        binding.toolbar.title = title
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        binding.recyclerView.adapter = adapter
        // Any change of scroll state schedules a keyboard hide, so starting to scroll dismisses
        // the search keyboard.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scheduleHideKeyboard()
            }
        })
        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                // Filtering is done by the adapter's filter.
                adapter.filter.filter(query)
            }
        })
        return binding.root
    }

    override fun showProgress() = setLoading(true)

    override fun hideProgress() {
        // Without a view, binding may be unset or stale, so progress callbacks that arrive after
        // teardown are ignored.
        if (view == null) {
            return
        }
        // The empty text is shown only when the adapter holds zero items.
        setVisible(adapter.itemCount == 0, binding.noObjectsTextView)
        setLoading(false)
    }

    fun setLoading(loading: Boolean) {
        if (view == null) {
            return
        }
        // The progress bar and the list are shown in turn, never both together.
        setVisible(loading, binding.progressBar)
        setVisible(!loading, binding.recyclerView)
    }

    override fun showItems(items: List<ItemModel>) {
        if (view == null) {
            return
        }
        // An empty result also clears the adapter's previous items and shows the empty
        // text.
        if (items.isNotEmpty()) {
            adapter.setItems(items)
        } else {
            adapter.setItems(items)
            binding.noObjectsTextView.show()
        }
        setLoading(false)
    }

    override fun createViewState(): BundleStateSaver {
        return BundleStateSaver()
    }

    inner class ItemsAdapter : BaseListAdapter<ItemsAdapter.ItemViewHolder, ItemModel>() {
        override fun onPositionChanged(position: Int) {
            // Passes the value it receives to updateEmptyState as the number of rows now shown.
            updateEmptyState(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemBinding = ItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(itemBinding)
        }

        fun updateEmptyState(shownCount: Int) {
            // Decides by the count now shown: the text shows when the list is empty and hides
            // otherwise.
            if (shownCount == 0) {
                binding.noObjectsTextView.show()
            } else {
                binding.noObjectsTextView.hide()
            }
        }

        inner class ItemViewHolder(private val itemBinding: ItemRowBinding) :
            RecyclerView.ViewHolder(itemBinding.root), BindableViewHolder<ItemModel> {
            lateinit var item: ItemModel

            init {
                // Set once per holder; item is already set, because bind runs before a row is
                // shown and can be tapped.
                itemView.setOnClickListener {
                    scheduleHideKeyboard()
                    // Marks the tapped row at once, before the pop.
                    itemBinding.checkImageView.show()
                    val parentFragment = targetController
                    // A null or non-ItemListener target is skipped, but the controller is still
                    // popped.
                    if (parentFragment is ItemListener) {
                        parentFragment.onItemSelected(item)
                    }
                    router.popController(this@ItemSelectionFragment)
                }
            }

            override fun bind(itemModel: ItemModel, position: Int) {
                item = itemModel
                // A row counts as selected only when both id and resourceId match. Rows are
                // recycled, so the else branch must clear the mark; invisible keeps the icon's
                // space so names stay aligned.
                if (selectedItem != null && item.id == selectedItem!!.id && item.resourceId == selectedItem!!.resourceId) {
                    itemBinding.checkImageView.show()
                } else {
                    itemBinding.checkImageView.invisible()
                }
                // Geofences without an icon URL use a local drawable picked by type, and a null
                // type counts as 0. Every other item loads its URL with the default car drawable
                // as fallback.
                if (item.itemType == ItemType.GEOFENCES && item.iconUrl == null) {
                    val icon =
                        GeoFence2.iconByType(item.type ?: 0)
                    itemBinding.unitIconImageView.setImageDrawable(itemBinding.root.context.getDrawable(icon))
                } else {
                    itemBinding.unitIconImageView.loadIcon(
                        item.iconUrl,
                        R.drawable.ic_car_default,
                        itemBinding.root.context.dimenPx(R.dimen.default_list_item_image_size)
                    )
                }
                // Geofence groups show no icon at all.
                setVisible(item.itemType != ItemType.GEOFENCES_GROUPS, itemBinding.unitIconImageView)
                // Groups and geofence groups get brackets around the name, so "North" is shown as
                // "[ North ]".
                if (item.itemType != ItemType.GROUPS && item.itemType != ItemType.GEOFENCES_GROUPS) {
                    itemBinding.nameTextView.text = item.name
                } else {
                    itemBinding.nameTextView.text = "[ ${item.name} ]"
                }
            }
        }
    }

    /**
     * The target controller must implement this to receive the picked item.
     */
    interface ItemListener {
        fun onItemSelected(item: ItemModel)
    }
}
