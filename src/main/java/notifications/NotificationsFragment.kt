/*
 * Hosts a notifications screen with two tabs (history and templates), each shown as the sole root
 * of a child router placed in mapContainer, plus a mode for selecting items to delete and an entry
 * point for creating templates. Tab changes are stored in the presenter, and onAttach reads that
 * value back to restore the last tab. Selection runs both ways: toolbar and checkbox actions send
 * events such as EnterSelection, SelectAll or ConfirmDeletion to the child controller through
 * currentFlowView. SelectedCountChanged and icon events arrive at onViewEvent, and the count is
 * kept in an activity-scoped view model. Picking a type, or receiving
 * OnNavigateToNotificationFlowController, pushes a NotificationFlowController onto the parent
 * router, and its result status comes back through controllerEventListener as a snackbar.
 */
package notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.feedback.SnackbarHelper
import app.notifications.ResultStatus
import app.notifications.flow.NotificationFlowController
import app.notifications.showNotificationTypeDialog
import app.ui.disableIcon
import app.ui.enableIcon
import app.ui2.AppModule
import app.ui2.BaseFragment
import app.ui2.EventListener
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.MainActivity
import databinding.NotificationsBinding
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
import geofence.NotificationFlowModel
import geofence.NotificationTemplateController
import notifications2.NotificationHistoryFragment

/**
 * Acts as its own NotificationsView for the presenter and as a ViewEventHandler, so selection
 * events can be delivered to it through onViewEvent.
 */
class NotificationsFragment :
    BaseFragment<NotificationsView, NotificationsPresenter>(),
    NotificationsView,
    ViewEventHandler {

    companion object

    /**
     * Assigned in onCreateView. Methods that can run while no view exists check view first, so
     * they never touch widgets from a destroyed view.
     */
    private lateinit var binding: NotificationsBinding
    /**
     * Cached picker dialog, built lazily by showTypePicker and cleared in onDestroyView so the
     * next view builds a new one.
     */
    private var notificationTypeDialog: AlertDialog? = null
    /**
     * Replaced each time a delete confirmation is shown; only the latest one is dismissed on view
     * destruction.
     */
    private var deleteDialog: AlertDialog? = null

    /**
     * Hands callers the listener defined below, which turns navigation requests and flow results
     * into actions on this screen.
     */
    override val eventListener: EventListener?
        get() = controllerEventListener

    /**
     * Looked up on every access, so it follows the current view and is null while view is null.
     */
    val childRouter: Router?
        get() = if (view != null) {
            // Conductor returns the existing child router for this container, or creates one, so
            // repeated reads share one backstack while the view lives.
            getChildRouter(binding.mapContainer)
        } else null

    /**
     * Throws IllegalStateException if activity is null on first access, and the cast fails unless it
     * is a MainActivity.
     */
    private val viewModel by lazy {
        val activity = this@NotificationsFragment.activity ?: throw IllegalStateException("Controller is not attached to activity")
        // Scoped to the MainActivity, so selectedCount outlives this controller's view and is
        // shared with anything else using that activity's store.
        ViewModelProvider(activity as MainActivity).get(NotificationsViewModel::class.java)
    }

    override fun createPresenter(): NotificationsPresenter = services.notificationsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        // attachToParent is false because the root is returned and attached by the caller.
        binding = NotificationsBinding.inflate(inflater, container, false)
        setupListeners()
        setupTabs()
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // History is opened directly rather than by selecting its tab. Tab 0 is normally already
        // selected, and selecting it again would only reach onTabReselected, which does nothing.
        when (presenter.getSelectedTab()) {
            NotificationTab.HISTORY -> openHistory()
            NotificationTab.TEMPLATES -> {
                // Selecting the tab goes through TabSelectionListener, which records the tab and
                // opens the templates child. This relies on the enum ordinal matching the tab
                // position.
                binding.tabLayout.getTabAt(NotificationTab.TEMPLATES.ordinal)?.select()
            }
            else -> {}
        }
    }

    override fun onDestroyView(view: View) {
        // Open dialogs are dismissed before super.onDestroyView runs.
        deleteDialog?.dismiss()
        // Clearing the field makes showTypePicker build a fresh dialog bound to the next activity
        // rather than reuse one from this view.
        notificationTypeDialog?.dismiss()
        notificationTypeDialog = null
        super.onDestroyView(view)
    }

    override fun setCreateTemplateVisible(isVisible: Boolean) {
        // Calls made while view is null are dropped.
        view ?: return

        if (isVisible) {
            ViewUtils.show(binding.createNotificationTemplate)
        } else {
            ViewUtils.hide(binding.createNotificationTemplate)
        }
    }

    override fun setNetworkAvailable(available: Boolean) {
        // Only a templates child is notified when the network returns. A history child or an empty
        // router gets nothing.
        if (available) {
            (currentFlowView() as? NotificationTemplateController)?.onViewEvent(EventGroup)
        }
    }

    /**
     * withUpdate is true when the user starts from the type picker and false when a child asks to
     * open an existing template.
     */
    private fun openNotificationFlow(withUpdate: Boolean, notificationTemplate: NotificationFlowModel) {
        // Does nothing when parentController is null.
        parentController?.router?.pushController(
            RouterTransaction.with(NotificationFlowController(withUpdate, notificationTemplate))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)),
        )
    }

    override fun onViewEvent(viewEvent: ViewEvent) {
        view ?: return
        when (viewEvent) {
            is SelectedCountChanged -> {
                // Stored so that showDeleteConfirmation can choose singular or plural text later.
                viewModel.selectedCount = viewEvent.count
                binding.selectedCount.text = viewEvent.count.toString()

                // A count of 0 hides the badge; a count of 3, for example, shows "3".
                if (viewEvent.count == 0) {
                    ViewUtils.hide(binding.selectedCount)
                } else {
                    ViewUtils.show(binding.selectedCount)
                }
            }
            is ShowSelectForDeletion -> binding.selectForDeletion.enableIcon()
            is HideSelectForDeletion -> binding.selectForDeletion.disableIcon()
            is ShowDeleteSelected -> binding.deleteSelected.enableIcon()
            is SelectedPoint -> binding.deleteSelected.disableIcon()
            is ResetSelection -> {
                view?.let {
                    // Besides restoring the toolbar, this sends ExitSelection back to the child.
                    exitSelectionMode()
                }
            }
        }
    }

    // Controller shown in the child router, if it handles view events
    private fun currentFlowView(): ViewEventHandler? {
        // Only setRoot is used on this router, so the first backstack entry is the controller on
        // screen. Returns null with no view, an empty backstack or a controller that does not
        // handle view events.
        return childRouter?.backstack
            ?.takeIf { it.isNotEmpty() }
            ?.let { backStack -> backStack.first().controller as? ViewEventHandler }
    }

    private fun openHistory() {
        // setRoot replaces the whole child backstack, so switching tabs never stacks controllers.
        childRouter?.setRoot(RouterTransaction.with(NotificationHistoryFragment()).tag("NotificationHistoryController"))
    }

    private fun openTemplates() {
        childRouter?.setRoot(RouterTransaction.with(NotificationTemplateController()).tag("NotificationTemplateController"))
    }

    private fun showTypePicker() {
        val activity = this.activity

        // The dialog is built once per view and reused until the view is destroyed. Its callback
        // keeps the activity from that build, and nothing is built without an activity.
        if (notificationTypeDialog == null && activity != null) {
            notificationTypeDialog = showNotificationTypeDialog(activity) { notificationType ->
                when (notificationType) {
                    // Every branch pushes a flow with withUpdate true, each with a model built
                    // from the captured activity.
                    NotificationType.SOS -> openNotificationFlow(true, NotificationFlowModel.createSos(activity))
                    NotificationType.GEOFENCES -> openNotificationFlow(
                        true,
                        NotificationFlowModel.createGeofences(activity),
                    )
                    // Both speed types open the same speed model; any other type closes the picker
                    // without opening anything.
                    NotificationType.SPEED_GIS, NotificationType.SPEED -> {
                        openNotificationFlow(true, NotificationFlowModel.createSpeed(activity))
                    }
                    NotificationType.PARAMETER_IN_MESSAGE -> {
                        openNotificationFlow(true, NotificationFlowModel.createParameterInMessage(activity))
                    }
                    else -> {}
                }
            }
        }
        // Shows a cached dialog again on later taps. With no activity and no cached dialog,
        // nothing appears.
        notificationTypeDialog?.show()
    }

    private fun setupTabs() {
        binding.tabLayout.addOnTabSelectedListener(TabSelectionListener())
    }

    private fun setupListeners() {
        // The navigation icon exists only in selection mode, so a tap here always means leaving
        // that mode.
        binding.toolbar.setNavigationOnClickListener {
            exitSelectionMode()
        }
        binding.selectForDeletion.setOnClickListener {
            enterSelectionMode()
        }
        binding.createNotificationTemplate.setOnClickListener {
            // The tap is tracked before the picker opens, even if no dialog can be built.
            presenter.trackEvent("path_notifications_new")
            showTypePicker()
        }
        binding.deleteSelected.setOnClickListener {
            showDeleteConfirmation()
        }
    }

    private fun showDeleteConfirmation() {
        val activity = this.activity ?: return
        // Holds the last count reported by SelectedCountChanged.
        val notificationsQuantity = viewModel.selectedCount
        // Exactly 1 gives the singular question. Any other value, such as 0 or 5, gives the plural
        // one.
        val message = if (notificationsQuantity == 1) {
            getStringOrEmpty(R.string.question_delete_notification)
        } else {
            getStringOrEmpty(R.string.question_delete_notifications)
        }
        deleteDialog = MaterialAlertDialogBuilder(activity)
            .setMessage(message)
            .setNegativeButton(getStringOrEmpty(R.string.cancel)) { _, _ -> }
            .setPositiveButton(getStringOrEmpty(R.string.delete)) { _, _ ->
                currentFlowView()?.onViewEvent(ConfirmDeletion)
                // The child receives ConfirmDeletion before the ExitSelection that
                // exitSelectionMode sends.
                view?.let {
                    exitSelectionMode()
                }
            }
            .show()
    }

    /**
     * Does not show createNotificationTemplate again; its visibility is left to
     * setCreateTemplateVisible.
     */
    private fun exitSelectionMode() {
        ViewUtils.show(binding.selectForDeletion)
        presenter.exitSelection()
        ViewUtils.show(binding.tabLayout)
        binding.toolbar.navigationIcon = null
        binding.toolbar.setTitle(getStringOrEmpty(R.string.notifications))
        binding.selectedCount.text = "0"
        ViewUtils.hide(binding.selectedCount)
        ViewUtils.hide(binding.deleteSelected)
        ViewUtils.hide(binding.selectAll)
        // The listener is removed before unchecking, so clearing the box does not send UnselectAll
        // to the child.
        binding.selectAll.setOnCheckedChangeListener(null)
        binding.selectAll.isChecked = false
        currentFlowView()?.onViewEvent(ExitSelection)
    }

    private fun enterSelectionMode() {
        ViewUtils.hide(binding.selectForDeletion)
        ViewUtils.hide(binding.createNotificationTemplate)
        ViewUtils.hide(binding.tabLayout)
        // With no activity the icon stays null, so there is no close button to leave the mode.
        binding.toolbar.navigationIcon = activity?.getDrawable(R.drawable.ic_close)
        binding.toolbar.setTitle(getStringOrEmpty(R.string.select_notifications))
        ViewUtils.show(binding.deleteSelected)
        // Delete starts disabled until a ShowDeleteSelected event enables it.
        binding.deleteSelected.disableIcon()
        ViewUtils.show(binding.selectAll)

        // Installed only for selection mode and removed again by exitSelectionMode.
        binding.selectAll.setOnCheckedChangeListener { _, isChecked ->
            currentFlowView()?.let { flowView ->
                if (isChecked) {
                    flowView.onViewEvent(SelectAll)
                } else {
                    flowView.onViewEvent(UnselectAll)
                }
            }
        }
        // Sent last, after the toolbar is already in its selection state.
        currentFlowView()?.onViewEvent(EnterSelection)
    }

    private val controllerEventListener = object : EventListener {
        override fun onEvent(controllerEvent: AppModule) {
            when (controllerEvent) {
                is OnNavigateToNotificationFlowController -> openNotificationFlow(false, controllerEvent.notificationTemplate)
                is NotificationFlowController.OnNotificationProcessingStatus -> {
                    // SUCCESS and FAILURE each show a snackbar, and other statuses show none. In
                    // every case a templates child is then sent EventGroup.
                    when (controllerEvent.notificationProcessingStatus) {
                        ResultStatus.SUCCESS -> {
                            SnackbarHelper.showSnackbar(
                                binding.root,
                                getStringOrEmpty(R.string.successfully_created),
                                R.color.background_success,
                            )
                        }
                        ResultStatus.FAILURE -> {
                            SnackbarHelper.showSnackbar(
                                binding.root,
                                getStringOrEmpty(R.string.notifications_not_created),
                                R.color.background_critical,
                            )
                        }
                        else -> Unit
                    }
                    (currentFlowView() as? NotificationTemplateController)?.onViewEvent(EventGroup)
                }
            }
        }
    }

    /**
     * Event that makes controllerEventListener open the flow for the given model with withUpdate
     * false.
     */
    data class OnNavigateToNotificationFlowController(val notificationTemplate: NotificationFlowModel) : AppModule

    /**
     * Declared inner so it can reach the presenter and the open methods.
     */
    private inner class TabSelectionListener : TabLayout.OnTabSelectedListener {
        /**
         * Ignoring reselection means tapping the current tab does not rebuild its child.
         */
        override fun onTabReselected(tab: TabLayout.Tab) = Unit

        override fun onTabUnselected(tab: TabLayout.Tab) = Unit

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Position 0 maps to HISTORY; any other position, for example 1, maps to TEMPLATES.
            val selectedTabPosition = if (tab.position == 0) {
                NotificationTab.HISTORY
            } else {
                NotificationTab.TEMPLATES
            }
            // The tab is recorded before the child is replaced, so onAttach can restore it later.
            presenter.selectTab(selectedTabPosition)
            when (selectedTabPosition) {
                NotificationTab.HISTORY -> openHistory()
                NotificationTab.TEMPLATES -> openTemplates()
                else -> {}
            }
        }
    }
}
