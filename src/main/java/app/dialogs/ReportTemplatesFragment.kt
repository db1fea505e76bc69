/*
 * Shows a searchable list of report templates, marks the row matching the current selection and
 * hands a tapped template back to the controller that opened this screen. The presenter's
 * callbacks (showTemplates, showEmptyList, hideProgress) fill the inner adapter and toggle the
 * empty-state text. The search field filters the adapter, and scrolling hides the keyboard. A tap
 * goes from the view holder to selectTemplate, which records the choice, tells the target
 * controller through TemplateSelectionListener and pops this screen. Loads are requested from
 * onVisibilityChanged and reload, and callbacks arriving while there is no view return early.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import common.BaseListAdapter
import common.BindableViewHolder
import common.hide
import common.invisible
import common.show
import app.databinding.FragmentTemplatesBinding
import app.databinding.ItemTemplateBinding
import app.ui2.BaseViewStateFragment
import com.jalberix.bravaro.presentation.support.views.SearchView

/**
 * T must be both a Controller and a TemplateSelectionListener, so the listener passed in can
 * take either role.
 */
class ReportTemplatesFragment<T> : BaseViewStateFragment<TemplateListView,
        TemplateListPresenter, TemplatesViewState>, TemplateListView
        where T : Controller, T : ReportTemplatesFragment.TemplateSelectionListener {

    private val adapter: TemplateAdapter = TemplateAdapter()
    private lateinit var binding: FragmentTemplatesBinding
    private var selectedTemplate: TemplateModel? = null
    private var selectedItem: ItemModel? = null

    constructor(bundle: Bundle) : super(bundle) {
        // Reads back the selected template under the same key the other constructor writes into
        // args.
        this.selectedTemplate = bundle.getParcelable("selectedTemplate")
    }

    constructor(
        template: TemplateModel?,
        item: ItemModel?,
        listener: T
    ) : super() {
        selectedTemplate = template
        selectedItem = item
        args.putParcelable("selectedTemplate", template)
        args.putParcelable("selectedItem", item)
        // The listener is kept as the target controller, and selectTemplate later casts it back to
        // TemplateSelectionListener to deliver the choice.
        targetController = listener
    }

    override fun createPresenter() = services.templatesPresenter()

    override fun onVisibilityChanged(visible: Boolean) {
        // The visible flag is not checked, so every visibility change, both showing and hiding,
        // starts a fresh load.
        presenter.loadTemplates(selectedTemplate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = FragmentTemplatesBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        with(binding.recyclerView) {
            setHasFixedSize(true)
            // onCreateViewHolder ignores viewType, so every row uses type 0. Giving that type an
            // unbounded pool keeps scrolled-off holders for reuse instead of discarding them.
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = this@ReportTemplatesFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Fires on every scroll state change, so any drag of the list hides the
                    // keyboard.
                    scheduleHideKeyboard()
                }
            })
        }

        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {

            override fun onQueryChanged(query: String) {
                // Each edit of the query re-filters the adapter's list.
                adapter.filter.filter(query)
            }
        })

        return binding.root
    }

    override fun createViewState() = TemplatesViewState()

    override fun hideProgress() {
        // binding is lateinit and assigned only in onCreateView, so presenter callbacks that
        // arrive without a view must stop here.
        view ?: return
        // Loading failed: fall back to the empty-state message
        binding.noTemplatesTextView.show()
    }

    override fun showTemplates(templates: List<TemplateModel>?) {
        // A null list and an empty list both go to showEmptyList, which also clears any rows
        // already shown.
        if (!templates.isNullOrEmpty()) {
            adapter.setItems(templates)
            hideEmptyMessage()
        } else {
            showEmptyList()
        }
    }

    override fun showEmptyList() {
        view ?: return
        // Clearing the adapter keeps rows from an earlier load from staying under the empty
        // message.
        adapter.setItems(emptyList())
        binding.noTemplatesTextView.show()
    }

    override fun reload() {
        presenter.loadTemplates(selectedTemplate)
    }

    fun hideEmptyMessage() {
        view ?: return
        binding.noTemplatesTextView.hide()
    }

    inner class TemplateAdapter : BaseListAdapter<TemplateAdapter.TemplateViewHolder, TemplateModel>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TemplateViewHolder {
            val itemBinding = ItemTemplateBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
            return TemplateViewHolder(itemBinding)
        }

        override fun onPositionChanged(size: Int) {
            // Routes the adapter's reported size into the empty-state toggle.
            updateEmptyState(size)
        }

        fun updateEmptyState(size: Int) {
            view ?: return
            // Jumps back to the first row, so a new result set starts at the top instead of at the
            // old scroll offset.
            binding.recyclerView.scrollToPosition(0)
            if (size != 0) {
                hideEmptyMessage()
            } else {
                showEmptyList()
            }
        }

        fun selectTemplate(template: TemplateModel) {
            // The selection is stored before the rows are rebound at the end, so bind can move the
            // check mark to the new row.
            this@ReportTemplatesFragment.selectedTemplate = template
            scheduleHideKeyboard()
            (targetController as? TemplateSelectionListener)?.onTemplateSelected(template)
            // The listener is notified before the router closes this screen.
            router.popController(this@ReportTemplatesFragment)
            notifyDataSetChanged()
        }

        inner class TemplateViewHolder(private val itemBinding: ItemTemplateBinding) :
                RecyclerView.ViewHolder(itemBinding.root), BindableViewHolder<TemplateModel> {
            /**
             * Assigned in bind, which runs before the row is displayed and so before it can be
             * clicked.
             */
            lateinit var template: TemplateModel

            init {
                itemBinding.root.setOnClickListener {
                    selectTemplate(template)
                }
            }

            override fun bind(template: TemplateModel, position: Int) {
                this.template = template
                // Mark the row matching the currently selected template
                if (selectedTemplate != null
                        && (selectedTemplate!!.id == template.id
                                && selectedTemplate!!.name == template.name
                                && selectedTemplate!!.resourceId == template.resourceId)
                ) {
                    itemBinding.checkImageView.show()
                } else {
                    itemBinding.checkImageView.invisible()
                }
                itemBinding.nameTextView.text = template.name
            }
        }
    }

    // Implemented by the opening controller to receive the tapped template.
    interface TemplateSelectionListener {
        fun onTemplateSelected(template: TemplateModel)
    }
}
