/*
 * Shows the user's notifications in a list and lets them be opened or deleted, with the parent
 * controller (the host) driving selection mode through view events. On attach the presenter loads
 * in the background and calls back showProgress and showTemplates, which fill the adapter. The
 * adapter keeps the ticked templates as a set of ids and reports each change of count back to the
 * host. ConfirmDeletion hands the ticked templates to the presenter, whose delete reloads when
 * done, so the list arrives again through showTemplates. A tap outside selection mode opens the
 * template through the activity's navigation state.
 */
package geofence

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseFragment
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity
import databinding.ItemNotificationMessageBinding
import databinding.NotificationHistoryBinding
import events.ConfirmDeletion
import events.EnterSelection
import events.EventGroup
import events.ExitSelection
import events.HideSelectForDeletion
import events.ResetSelection
import events.SelectAll
import events.SelectedCountChanged
import events.SelectedPoint
import events.ShowDeleteSelected
import events.ShowSelectForDeletion
import events.UnselectAll
import events.ViewEvent
import events.ViewEventHandler
import notifications.NotificationsFragment

/**
 * The templates tab of the notifications screen: the user's notifications. A tap opens one in the
 * edit flow (through the host); in selection mode the ticked ones are deleted. EventGroup reloads.
 */
class NotificationTemplateController :
    BaseFragment<NotificationTemplatesView, NotificationTemplatesPresenter>(),
    NotificationTemplatesView,
    ViewEventHandler {

    /**
     * Set in onCreateView and used by the callbacks, which return early while no view exists.
     */
    private lateinit var binding: NotificationHistoryBinding
    /**
     * Created once with the controller, so its selection state outlives a recreated view.
     */
    private val adapter = TemplatesAdapter()

    /**
     * The presenter comes from the shared services.
     */
    override fun createPresenter(): NotificationTemplatesPresenter = services.notificationTemplatesPresenter()

    /**
     * The layout is reused from the history list; only the empty text differs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = NotificationHistoryBinding.inflate(inflater, container, false)
        binding.emptyTextView.setText(R.string.no_notification_templates)
        binding.notificationsRecycler.layoutManager = LinearLayoutManager(container.context)
        binding.notificationsRecycler.adapter = adapter
        return binding.root
    }

    /**
     * Each attach reloads, so the list is current whenever the tab is shown again.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.load()
    }

    /**
     * The host is the parent controller when it handles view events; with any other parent, null
     * makes every host notification a no-op.
     */
    private fun host(): ViewEventHandler? = parentController as? ViewEventHandler

    /**
     * Selection mode, select-all and deletion are driven from outside; the tab only reacts to
     * these events, and other events are ignored.
     */
    override fun onViewEvent(viewEvent: ViewEvent) {
        when (viewEvent) {
            is EventGroup -> presenter.load()
            is EnterSelection -> adapter.setSelectionMode(true)
            is ExitSelection -> adapter.setSelectionMode(false)
            is SelectAll -> adapter.selectAll(true)
            is UnselectAll -> adapter.selectAll(false)
            is ConfirmDeletion -> presenter.delete(adapter.selectedTemplates())
        }
    }

    /**
     * Every selection change is reported twice: first the count, then which toolbar state fits it.
     */
    private fun onSelectionChanged(count: Int) {
        host()?.onViewEvent(SelectedCountChanged(count))
        host()?.onViewEvent(if (count > 0) ShowDeleteSelected else SelectedPoint)
    }

    /**
     * Only works inside MainActivity; under any other activity the tap does nothing.
     */
    private fun openTemplate(template: NotificationFlowModel) {
        (activity as? MainActivity)?.navigationState
            ?.dispatch(NotificationsFragment.OnNavigateToNotificationFlowController(template))
    }

    override fun showProgress(visible: Boolean) {
        // Results come back from a background load and may arrive after the view is gone, when
        // binding still refers to the old view.
        view ?: return
        ViewUtils.setVisible(visible, binding.progressBar)
    }

    override fun showTemplates(templates: List<NotificationFlowModel>) {
        view ?: return
        adapter.setItems(templates)
        ViewUtils.setVisible(templates.isEmpty(), binding.emptyTextView)
        // The host only offers selection when there is something to select.
        host()?.onViewEvent(if (templates.isEmpty()) HideSelectForDeletion else ShowSelectForDeletion)
        // The reloaded list may lack templates that were ticked, so the host is told to reset its
        // selection display.
        if (adapter.selectionMode) host()?.onViewEvent(ResetSelection)
    }

    private inner class TemplatesAdapter : RecyclerView.Adapter<TemplatesAdapter.Holder>() {

        /**
         * Starts empty, so getItemCount is zero until the first load arrives.
         */
        private var items: List<NotificationFlowModel> = emptyList()
        var selectionMode = false
            private set
        /**
         * Holds template ids, not positions, so a selection survives reordering of the list.
         */
        private val selected = mutableSetOf<Long>()

        fun setItems(templates: List<NotificationFlowModel>) {
            items = templates
            // Drops ids that are no longer listed, for example after a deletion; ticked {3, 5}
            // with new ids {5, 7} leaves {5}.
            selected.retainAll(templates.map { it.id }.toSet())
            notifyDataSetChanged()
        }

        /**
         * Entering or leaving selection mode always starts with nothing ticked and reports a count
         * of 0.
         */
        fun setSelectionMode(on: Boolean) {
            selectionMode = on
            selected.clear()
            notifyDataSetChanged()
            onSelectionChanged(0)
        }

        /**
         * Replaces the selection rather than adding to it; false empties it.
         */
        fun selectAll(all: Boolean) {
            selected.clear()
            if (all) selected.addAll(items.map { it.id })
            notifyDataSetChanged()
            onSelectionChanged(selected.size)
        }

        /**
         * Keeps the list's order, not the order in which templates were ticked.
         */
        fun selectedTemplates(): List<NotificationFlowModel> = items.filter { it.id in selected }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemNotificationMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val template = items[position]
            holder.binding.nameTextView.text = template.name
            holder.binding.textTextView.text = template.text
            // Templates have no time, so the time field of the shared row layout is hidden.
            ViewUtils.hide(holder.binding.timeTextView)
            ViewUtils.setVisible(selectionMode, holder.binding.checkBox)
            // A recycled holder still carries the listener of the template it showed before;
            // setting isChecked first would fire it and change that template's selection.
            holder.binding.checkBox.setOnCheckedChangeListener(null)
            holder.binding.checkBox.isChecked = template.id in selected
            // The listener is the only place a single tick changes the set, so taps and direct
            // checkbox touches both update the count.
            holder.binding.checkBox.setOnCheckedChangeListener { _, checked ->
                if (checked) selected.add(template.id) else selected.remove(template.id)
                onSelectionChanged(selected.size)
            }
            holder.binding.root.setOnClickListener {
                // In selection mode a tap on the row toggles the checkbox, which goes through the
                // listener above.
                if (selectionMode) holder.binding.checkBox.toggle() else openTemplate(template)
            }
        }

        /**
         * Wraps one row's binding.
         */
        inner class Holder(val binding: ItemNotificationMessageBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
