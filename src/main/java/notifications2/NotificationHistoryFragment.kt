/*
 * Shows the stored notification messages in a list and lets the host screen drive a selection mode
 * for deleting them. The presenter pushes rows through showNotifications and appendNotifications
 * into MessagesAdapter, which keeps the ticked messages. The fragment reports selection counts
 * back to its parent controller as view events, and on ConfirmDeletion it hands the ticked ids to
 * the presenter. Row times are formatted in the device's time zone until the presenter delivers
 * the server's zone, and in the server's zone after that.
 */
package notifications2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notification.detail.NotificationDetailController
import app.ui2.BaseViewStateFragment
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.presentation.MainActivity
import databinding.ItemNotificationMessageBinding
import databinding.NotificationHistoryBinding
import events.ConfirmDeletion
import events.EnterSelection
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
import notification.NotificationFragment
import notifications2.NotificationsContract.NotificationsPresenter
import notifications2.NotificationsContract.NotificationsView
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The history tab of the notifications screen: the received notification messages. In selection
 * mode (driven by the host) rows are ticked and the ticked ones deleted; otherwise a tap opens the
 * message, on a map when it carries a place.
 */
class NotificationHistoryFragment :
    BaseViewStateFragment<NotificationsView, NotificationsPresenter, NotificationsViewState>(),
    NotificationsView,
    ViewEventHandler {

    /**
     * Assigned in onCreateView; the progress and empty-state methods check view first, so they do
     * nothing while no view is attached.
     */
    private lateinit var binding: NotificationHistoryBinding
    /**
     * Held by the fragment rather than by the view, so its items and ticks outlive a rebuilt view;
     * onCreateView attaches it to each new recycler.
     */
    private val adapter = MessagesAdapter()
    /**
     * The zone formatTime uses: the device's zone until showServerTime replaces it with the
     * server's.
     */
    private var timeZone: TimeZone = TimeZone.getDefault()

    override fun createPresenter(): NotificationsPresenter = services.notificationHistoryPresenter()

    override fun createViewState(): NotificationsViewState = NotificationsViewState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = NotificationHistoryBinding.inflate(inflater, container, false)
        binding.notificationsRecycler.layoutManager = LinearLayoutManager(container.context)
        binding.notificationsRecycler.adapter = adapter
        binding.filter.setOnClickListener { showFilterDialog() }
        return binding.root
    }

    /**
     * Sends the screen analytics event first, then lets the presenter subscribe and start loading.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.onScreenStarted()
        presenter.onStart()
    }

    /** Shows only the messages of this notification name (a tapped push). */
    fun applyNameFilter(name: String) {
        presenter.onNameSelected(name)
    }

    /**
     * The parent controller receives the selection and button events; when the parent is not a
     * ViewEventHandler, those events are dropped.
     */
    private fun host(): ViewEventHandler? = parentController as? ViewEventHandler

    /**
     * These events come down from the host: enter or leave selection mode, tick or untick every
     * row, or confirm deletion of the ticked rows.
     */
    override fun onViewEvent(viewEvent: ViewEvent) {
        when (viewEvent) {
            is EnterSelection -> adapter.setSelectionMode(true)
            is ExitSelection -> adapter.setSelectionMode(false)
            is SelectAll -> adapter.selectAll(true)
            is UnselectAll -> adapter.selectAll(false)
            is ConfirmDeletion -> presenter.onIdsSelected(adapter.selectedIds())
        }
    }

    /**
     * Tells the host the new count, then which action to offer: ShowDeleteSelected for one or more
     * ticked rows, SelectedPoint for none. For example, unticking the only ticked row sends
     * SelectedCountChanged(0) and then SelectedPoint.
     */
    private fun onSelectionChanged(count: Int) {
        host()?.onViewEvent(SelectedCountChanged(count))
        host()?.onViewEvent(if (count > 0) ShowDeleteSelected else SelectedPoint)
    }

    /**
     * Reports the click for analytics, then pushes a detail screen onto MainActivity. It pushes
     * the map detail only when both latitude and longitude are present, and the plain message
     * screen otherwise.
     */
    private fun openMessage(message: NotificationMessage) {
        presenter.onNotificationClicked(message)
        val time = formatTime(message.time)
        val lat = message.latitude
        val lon = message.longitude
        val controller = if (lat != null && lon != null) {
            NotificationDetailController(0L, message.userName, lat, lon, message.notificationName, message.text, time, null)
        } else {
            NotificationFragment(message.userName, message.notificationName, message.text, time, null)
        }
        (activity as? MainActivity)?.pushController(controller)
    }

    /**
     * Times are in seconds, so they are multiplied by 1000 for Date; a time of 90 becomes
     * Date(90000). A null time gives null text. Each call builds a new formatter with the current
     * zone.
     */
    private fun formatTime(time: Long?): String? = time?.let {
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).apply { timeZone = this@NotificationHistoryFragment.timeZone }
            .format(Date(it * 1000L))
    }

    /**
     * Progress callbacks can arrive after the view is gone; this check keeps binding from being
     * touched then.
     */
    override fun showProgress() {
        view ?: return
        ViewUtils.show(binding.progressBar)
    }

    override fun hideProgress() {
        view ?: return
        ViewUtils.hide(binding.progressBar)
    }

    override fun showMessage2(res: String) = showMessage(res)

    /**
     * A failed load shows the empty text; there is no separate retry control.
     */
    override fun showRetry() {
        showEmptyState()
    }

    /**
     * Rebinds every row so that times already shown are formatted again in the server's zone.
     */
    override fun showServerTime(serverTime: ServerTime) {
        timeZone = serverTime.timeZone
        adapter.notifyDataSetChanged()
    }

    override fun clearFilter() = Unit

    /** The notification names of the stored messages: one chosen filters the list, Show all lifts it. */
    override fun showFilterDialog() {
        // No dialog is shown without an activity, or when the presenter has no names to offer.
        val activity = activity ?: return
        val filter = presenter.getFilter() ?: return
        // Picking a name filters the list and closes the dialog; the negative button drops the
        // name filter.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.notification_filter)
            .setSingleChoiceItems(filter.names.toTypedArray(), filter.checkedNameIndex) { dialog, which ->
                presenter.onNameSelected(filter.names[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.show_all) { _, _ -> presenter.onNameRemoved("") }
            .show()
    }

    /**
     * Replaces all rows. The host hides the select-for-deletion action when the list is empty, and
     * in selection mode the host is also told to reset its selection.
     */
    override fun showNotifications(notifications: List<NotificationMessage>) {
        adapter.setItems(notifications)
        host()?.onViewEvent(if (notifications.isEmpty()) HideSelectForDeletion else ShowSelectForDeletion)
        if (adapter.selectionMode) host()?.onViewEvent(ResetSelection)
    }

    /**
     * Adds the new rows after the current ones; ticks on rows that are still present are kept.
     */
    override fun appendNotifications(notifications: List<NotificationMessage>) {
        adapter.setItems(adapter.items + notifications)
    }

    override fun showEmptyState() {
        view ?: return
        ViewUtils.show(binding.emptyTextView)
    }

    override fun hideEmptyState() {
        view ?: return
        ViewUtils.hide(binding.emptyTextView)
    }

    override fun close() {
        router.popController(this)
    }

    /**
     * Holds the rows, whether checkboxes are shown, and the ticked messages. Ticks are tracked by
     * message equality, not by position, so a tick stays with its message when the list changes.
     */
    private inner class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.Holder>() {

        var items: List<NotificationMessage> = emptyList()
            private set
        var selectionMode = false
            private set
        private val selected = mutableSetOf<NotificationMessage>()

        fun setItems(messages: List<NotificationMessage>) {
            items = messages
            // Drops ticks on messages no longer listed: if A and B are ticked and the new list
            // holds only B, B stays ticked. No new count is sent to the host here.
            selected.retainAll(messages.toSet())
            notifyDataSetChanged()
        }

        /**
         * Entering or leaving selection mode always starts from no ticked rows and tells the host
         * the count is 0.
         */
        fun setSelectionMode(on: Boolean) {
            selectionMode = on
            selected.clear()
            notifyDataSetChanged()
            onSelectionChanged(0)
        }

        /**
         * Ticks every current row or none, then reports the resulting count; with 5 rows,
         * selecting all reports 5.
         */
        fun selectAll(all: Boolean) {
            selected.clear()
            if (all) selected.addAll(items)
            notifyDataSetChanged()
            onSelectionChanged(selected.size)
        }

        /** A message is known by its unit and its time. */
        fun selectedIds(): List<Pair<Long, Long>> = selected.map { Pair(it.unitId ?: 0L, it.time ?: 0L) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemNotificationMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val message = items[position]
            holder.binding.nameTextView.text = message.notificationName
            holder.binding.textTextView.text = message.text
            holder.binding.timeTextView.text = formatTime(message.time)
            ViewUtils.setVisible(selectionMode, holder.binding.checkBox)
            // The listener is removed before isChecked is set, so a recycled holder's old listener
            // cannot fire and change the selection during binding.
            holder.binding.checkBox.setOnCheckedChangeListener(null)
            holder.binding.checkBox.isChecked = message in selected
            holder.binding.checkBox.setOnCheckedChangeListener { _, checked ->
                if (checked) selected.add(message) else selected.remove(message)
                onSelectionChanged(selected.size)
            }
            holder.binding.root.setOnClickListener {
                // In selection mode a tap toggles the checkbox, which runs the listener above;
                // outside selection mode the tap opens the message.
                if (selectionMode) holder.binding.checkBox.toggle() else openMessage(message)
            }
        }

        inner class Holder(val binding: ItemNotificationMessageBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
