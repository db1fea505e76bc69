/*
 * Hosts a bottom-navigation shell that shows one screen at a time in a child router, chosen by
 * menu id, and acts as the view for a root presenter that drives dialogs, badges, network state
 * and review prompts. The navigation views' listener calls selectNavigationItem. On later switches
 * it can save the outgoing tab's router state into a SparseArray keyed by menu id, then restore it
 * instead of building a new root. That array is persisted across instance-state save and restore
 * under "STATE". A notification name from the activity intent is captured when the context becomes
 * available and replayed after the view is created. A global-layout listener keeps a shared
 * keyboard-visibility flag current while the feedback dialog is open.
 */
package app.presentation.root

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import br.rastreasul.rastreasul.R
import com.google.android.gms.tasks.Task
import com.jalberix.bravaro.domain.entities.UserMessage
import com.jalberix.bravaro.presentation.MainActivity
import app.ui2.BaseViewStateFragment
import app.ui2.NetworkStateView
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import app.utils.ViewUtils
import app.feedback.AlertDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.databinding.ContentBinding
import app.databinding.RootBinding
import app.dialogs.ReportFragment
import track.TrackController
import notifications.NotificationsFragment
import notifications2.NotificationHistoryFragment
import app.geofences.GeoFencesFragment
import app.monitor.UnitsDashboardFragment
import app.settings2.SettingsController
import app.units4.UnitsMapFragment
import app.home.HomeController
import app.monitoring.MonitorFragment
import welmerix.WelmeRixFragment
import app.menu.MenuItem
import flags.FeatureFlags

class RootController : BaseViewStateFragment<RootView, RootPresenterActions, RootViewState>(), RootView {
    companion object {
        /**
         * Written only by updateKeyboardVisibility, so it holds the result of the last layout pass
         * seen while the listener was registered, and keeps that value after the listener is
         * removed.
         */
        var isKeyboardVisible: Boolean = false
            private set

        /**
         * Example: screen height 2000 and visible frame height 1200 give a keypad height of 800,
         * which is above 500 (a quarter of 2000), so the flag becomes true. A frame of 1900 gives
         * 100 and the flag becomes false. Nothing changes when rootLayout has not been looked up
         * yet.
         */
        private fun updateKeyboardVisibility(fragment: RootController) {
            val r = Rect()
            val rootLayout = fragment.rootLayout ?: return
            rootLayout.getWindowVisibleDisplayFrame(r)
            val screenHeight: Int = rootLayout.rootView.height

            // r.bottom is the position above soft keypad or device button.
            // If keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - r.height()

            // 0.25 ratio is perhaps enough to determine keypad height.
            isKeyboardVisible = keypadHeight > screenHeight * 0.25
        }

        /**
         * Replaces the child router's stack with a saved bundle, then passes the navigation config
         * to the bottom (root) controller if it implements ChildResultListener, so a reused screen
         * still gets its arguments. The bundle must hold at least one transaction, because first()
         * throws on an empty backstack. selectedItemId is set only here, after the posted restore
         * runs.
         */
        private fun restoreChildState(
            fragment: RootController, state: Bundle, config: Any?, menuItem: Int
        ) {
            fragment.childRouter.restoreInstanceState(state)
            // the restored tab's root controller receives the selection argument
            val controller = fragment.childRouter.backstack.first().controller
            if (controller is ChildResultListener) {
                controller.onResult(config)
            }
            fragment.childRouter.rebindIfNeeded()

            fragment.selectedItemId = menuItem
        }

        /**
         * On success, launches the in-app review flow on the current activity, and does nothing if
         * the fragment is detached by then. On failure, falls back to the store listing.
         */
        @JvmStatic
        private fun onReviewRequestCompleted(
            manager: ReviewManager, fragment: RootController, task: Task<ReviewInfo>
        ) {
            if (task.isSuccessful) {
                val reviewInfo = task.result

                val activity = fragment.activity ?: return
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { onReviewFlowComplete(it) }
            } else {
                fragment.openAppStore()
            }
        }

        private fun onReviewFlowComplete(it: Task<Void>) {

        }

        /**
         * Applies the name filter only when tab 3 is already selected. Otherwise it resets
         * navigationInProgress so the coming selection takes the plain setRoot path instead of
         * save/restore, asks the navigation views to select 3, and returns without filtering.
         */
        private fun updateNotificationHistory(fragment: RootController, notificationName: String?) {
            if (fragment.selectedItemId != 3) {
                fragment.navigationInProgress = false
                fragment.bindingContent.navigationViews.animateSelectItem(3)
                return
            }

            if (notificationName.isNullOrEmpty()) return

            // Relies on case 3 of selectNavigationItem having tagged the root
            // "NotificationController". A missing controller makes this non-null cast throw.
            val controller =
                fragment.childRouter.getControllerWithTag("NotificationController") as NotificationsFragment
            val router = controller.childRouter ?: return

            // The filter is applied only when the notifications screen's own child stack currently
            // shows the history screen on top.
            if (router.backstack.isNotEmpty() && router.backstack.last()
                    .controller is NotificationHistoryFragment
            ) {
                val historyFragment = router.backstack.last().controller as NotificationHistoryFragment
                historyFragment.applyNameFilter(notificationName)
            }
        }
    }

    /**
     * Implemented by tab root controllers that need the config passed with a navigation when their
     * saved stack is restored instead of recreated.
     */
    interface ChildResultListener {
        fun onResult(config: Any?)
    }

    /**
     * Kept as a field so that removeOnGlobalLayoutListener receives the same instance that was
     * added.
     */
    private val keyboardListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateKeyboardVisibility(this)
    }

    private lateinit var bindingContent: ContentBinding
    private lateinit var binding: RootBinding

    /**
     * Looked up lazily from the activity's R.id.layout in addKeyboardListener, not from this
     * controller's own view.
     */
    private var rootLayout: RelativeLayout? = null
    private lateinit var childRouter: Router

    private var ratingDialog: AlertDialog? = null
    private var feedbackDialog: AlertDialog? = null

    /**
     * Filled in onContextAvailable from the intent extra and cleared after its one use in
     * onViewCreated.
     */
    private var pendingNotificationName: String? = null
    /**
     * Stays false until the first selection goes through setRoot. After that, later selections
     * take the save/restore branch in selectNavigationItem.
     */
    private var navigationInProgress = false
    /**
     * Per-tab router snapshots keyed by menu id. They are written by saveChildState, read by
     * getSavedState and saved in the instance-state bundle.
     */
    private var savedStates: SparseArray<Bundle> = SparseArray()

    /**
     * -1 means no tab chosen yet. showMenuItems, selectNavigationItem and restoreChildState update
     * it.
     */
    private var selectedItemId: Int = -1

    /**
     * With setPopsLastView(true) the router may pop its root as well, so it ends empty before
     * restoreInstanceState fills it. The flag is turned off again so normal back handling cannot
     * empty the stack.
     */
    private fun clearChildBackstack() {
        childRouter.setPopsLastView(true)
        childRouter.popToRoot()
        if (childRouter.backstack.isNotEmpty()) {
            childRouter.popCurrentController()
        }
        childRouter.setPopsLastView(false)
    }

    private fun openUrl(link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        if (link.startsWith("http://") || link.startsWith("https://")) {
            intent.data = Uri.parse(link)
        } else {
            intent.data = Uri.parse("http://$link")
        }
        startActivity(intent)
    }

    /**
     * Tries the market: scheme first. If no app can handle it, opens the https store page instead.
     * Returns silently when detached.
     */
    private fun openAppStore() {
        val appPackageName = activity?.packageName ?: return

        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Returns true when the id was handled, including a restore that is still pending, and false
     * only for ids outside 0 to 9.
     */
    private fun selectNavigationItem(menuItemId: Int, config: Any?): Boolean {

        // Id 7 with a pending link opens it externally and leaves the current tab and
        // selectedItemId unchanged.
        if (menuItemId == 7) {
            if (MenuItem.isLinkPending()) {
                openUrl(MenuItem.pendingLink())
                return true
            }
        }

        // Every tab starts with ADJUST_PAN. Tab 7 switches to ADJUST_RESIZE after its root is set.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN
        )

        // Only after a first real selection: the outgoing tab's router is saved, except for tabs 6
        // and 3, which are always rebuilt.
        if (selectedItemId != -1 && navigationInProgress) {
            if (selectedItemId != 6 && selectedItemId != 3) {
                saveChildState(selectedItemId)
                // short blocking pause before the child router content is replaced
                runBlocking {
                    withContext(Dispatchers.IO) {
                        delay(100)
                    }
                }
            }

            // Only tabs 0, 1, 2 and 4 can come back from a snapshot. Example: on tab 1 with a
            // snapshot for 0, selecting 0 saves tab 1, clears the stack and posts the restore of
            // 0. When the target has no snapshot, control falls through to setRoot below.
            if (menuItemId == 0 || menuItemId == 1 || menuItemId == 2 || menuItemId == 4) {
                if (menuItemId == 2) {
                    presenter.onReportsRead()
                }

                clearChildBackstack()
                val savedState = getSavedState(menuItemId)
                if (savedState != null) {
                    (view)?.post {
                        restoreChildState(this, savedState, config, menuItemId)
                    }
                    return true
                }
            }
        }

        navigationInProgress = true
        selectedItemId = menuItemId
        // Each id gets a fresh root. Ids 2 and 9 receive config in their constructor, id 3 is
        // tagged for updateNotificationHistory, and id 4 fades when popped.
        when (menuItemId) {
            0 -> {
                childRouter.setRoot(
                    RouterTransaction.with(HomeController())
                )
            }
            1 -> {
                childRouter.setRoot(
                    RouterTransaction.with(UnitsMapFragment())
                )
            }
            2 -> {
                // Reports are marked read on both the restore path and this path. A tab-2
                // selection that finds no snapshot reaches both calls.
                presenter.onReportsRead()
                childRouter.setRoot(
                    RouterTransaction.with(ReportFragment(config))
                )
            }
            3 -> {
                childRouter.setRoot(
                    RouterTransaction.with(NotificationsFragment()).tag("NotificationController")
                )
            }
            4 -> {
                childRouter.setRoot(
                    RouterTransaction.with(GeoFencesFragment()).popChangeHandler(FadeChangeHandler())
                )
            }
            5 -> {
                childRouter.setRoot(
                    RouterTransaction.with(UnitsDashboardFragment())
                )
            }
            6 -> {
                childRouter.setRoot(RouterTransaction.with(SettingsController()))
            }
            7 -> {
                childRouter.setRoot(
                    RouterTransaction.with(MonitorFragment())
                )
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            8 -> {
                childRouter.setRoot(
                    RouterTransaction.with(WelmeRixFragment())
                )
            }
            9 -> {
                childRouter.setRoot(
                    RouterTransaction.with(TrackController(config))
                )
            }
            else -> return false

        }
        return true
    }

    private fun removeKeyboardListener() {
        // Removing a listener that was never added has no effect, so this is harmless when the
        // layout was never found.
        rootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * Snapshots the whole child router. If called while selectedItemId is still -1, the snapshot
     * is stored under key -1.
     */
    private fun saveChildState(menuItemId: Int) {
        val state = Bundle()
        childRouter.saveInstanceState(state)
        savedStates.put(menuItemId, state)
    }

    private fun addKeyboardListener() {
        if (rootLayout == null) {
            // The !! assumes an attached activity. The only caller has already returned early when
            // activity is null.
            rootLayout = activity!!.findViewById(R.id.layout)
        }
        rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
    }

    private fun showNavigationPanel() {
        if (view == null) return

        // The settings tab is 6, so this shows the settings badge.
        bindingContent.navigationViews.showBadge(6)
    }

    private fun getSavedState(menuItem: Int): Bundle? {
        return savedStates[menuItem]
    }

    override fun setBottomViewVisible(
        visible: Boolean
    ) {
        val bottomView = view?.findViewById<ConstraintLayout>(R.id.bottomView)
        if (visible) {
            bottomView?.visibility = View.VISIBLE
        } else {
            bottomView?.visibility = View.GONE
        }
    }

    // region LIFECYCLE
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Rebinds this controller's own router whenever the host activity resumes.
        router.rebindIfNeeded()
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Runs once the controller has a context, so the intent of the activity at that moment
        // supplies the pending name.
        if (activity!!.intent.hasExtra("notification_name")) {
            pendingNotificationName = activity!!.intent.extras?.getString("notification_name")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = RootBinding.inflate(inflater, container, false)
        return binding.run {
            bindingContent = contentRoot

            // The child router must exist before the listeners below, since a selection
            // immediately calls setRoot or restore on it.
            childRouter = getChildRouter(bindingContent.navigationViews.findViewById<ViewGroup>(R.id.contentView)!!)

            bindingContent.navigationViews.setOnNavigationItemSelectedListener { menuItem, config ->
                selectNavigationItem(menuItem, config)
            }
            bindingContent.navigationViews.setOnAnyItemClicked {
                presenter.onRefresh()
            }

            // When per-tab snapshots already exist, the child router is rebound to its container.
            if (savedStates.size() != 0) {
                childRouter.rebindIfNeeded()
            }

            root
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        // Sync and resume are requested before any pending notification is replayed.
        presenter.onSyncRequested()
        presenter.onResume()

        if(!pendingNotificationName.isNullOrEmpty()){
            showPendingNotification(pendingNotificationName)
            pendingNotificationName = null
        }

        (activity as? MainActivity)?.let {
            it.viewModel?.refresh()
        }


        // Runs only on Android 12 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            presenter.onThemeSelected(getStringOrEmpty(R.string.theme_mode_const))
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Falls back to an empty array so later lookups and saves never see null.
        savedStates = savedInstanceState.getSparseParcelableArray("STATE") ?: SparseArray()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The visible tab is saved first, so the written array includes it.
        saveChildState(selectedItemId)
        outState.putSparseParcelableArray("STATE", savedStates)
        super.onSaveInstanceState(outState)
    }
    // endregion

    // region PRESENTER_IMPL
    override fun createPresenter(): RootPresenterActions = services.rootPresenter()
    override fun createViewState(): RootViewState = RootViewState()
    // endregion

    override fun showRemoveAppsDialog() {
        val context = activity ?: return

        val message = context.getString(R.string.remove_remote_apps_body)
        // Yes updates the push registration and No registers anew; both send the app name, package
        // name and device info.
        AlertDialogs.showYesNoDialog(context, message, onYes = {
            presenter.onUpdatePushes(resources!!.getString(R.string.app_name), activity!!.packageName, ViewUtils.deviceInfo())
        }, onNo = {
            presenter.onRegisterPushes(resources!!.getString(R.string.app_name), activity!!.packageName, ViewUtils.deviceInfo())
        })
    }

    override fun showFeedbackDialog() {
        // Keeps a second dialog, and a second keyboard listener, from being added while one is
        // shown.
        if (feedbackDialog?.isShowing == true) return

        val context = activity ?: return

        addKeyboardListener()

        val message = context.getString(R.string.tell_us_a_bit_about)

        feedbackDialog = AlertDialogs.createFeedbackDialog(context, message, view as ViewGroup, onSubmit = {
            presenter.onFeedbackSent(it)
            removeKeyboardListener()
        }, onCancel = {
            presenter.onNeverShowRate()
            removeKeyboardListener()
        }).apply {
            show()
            // An AlertDialog creates its buttons during show(), so disabling the positive button
            // has to happen after it.
            getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
        }
    }

    override fun setOfflineMode(offline: Boolean) {
        // Network state is forwarded only to the top controller of the child stack, and only if it
        // implements NetworkStateView.
        if (childRouter.backstack.isNotEmpty()) {
            val controller = childRouter.backstack.last().controller
            if (controller is NetworkStateView) {
                controller.setOfflineMode(offline)
            }
        }
    }

    override fun setNetworkAvailable(available: Boolean) {
        if (childRouter.backstack.isNotEmpty()) {
            val controller = childRouter.backstack.last().controller
            if (controller is NetworkStateView) {
                controller.setNetworkAvailable(available)
            }
        }
    }

    override fun showMenuItems(items: List<MenuItem>) {
        if (items.isEmpty()) {
            return
        }

        if (view == null) return

        // Example: items with ids 0, 1 and 2, with 2 hidden and 2 selected, display item 0, while
        // selectedItemId stays 2. With -1, the first visible id is both displayed and stored.
        val menuItems = items.filter { !it.isHidden }
        if (menuItems.isEmpty()) return

        var itemId = selectedItemId
        if (selectedItemId != -1) {
            if (!menuItems.map { it.id }
                    .contains(selectedItemId)) {
                itemId = menuItems[0].id
            }
        } else {
            selectedItemId = menuItems[0].id
            itemId = selectedItemId
        }

        bindingContent.navigationViews.setMenuItems(menuItems, itemId)

        bindingContent.navigationViews.animateSelectItem(itemId)
    }

    fun showPendingNotification(notificationName: String?) {
        if (FeatureFlags.isNotificationsEnabled()) {
            (view)?.post {
                updateNotificationHistory(this, notificationName)
            }
        }
    }

    override fun showNotificationsDialog() {
        val context = activity ?: return
        val message = context.getString(R.string.notifications_dialog_phrase)

        AlertDialogs.showConfirmationDialog(context, message, onConfirm = {
            activity?.let {
                // Asks for POST_NOTIFICATIONS with request code 112 only when it is not yet
                // granted. The registration check below runs right away, whatever the user
                // answers.
                if (ContextCompat.checkSelfPermission(
                        it, Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        it, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 112
                    )
                }
            }
            presenter.checkAppRegistration(
                resources!!.getString(R.string.app_name), activity!!.packageName, ViewUtils.deviceInfo()
            )
        })
    }

    override fun showSettingsBadge() {
        showNavigationPanel()
    }

    override fun hideSettingsBadge() {
        if (view == null) return

        bindingContent.navigationViews.hideBadge(6)
    }

    override fun showReportBadge() {
        if (view == null) return

        bindingContent.navigationViews.showBadge(2)
    }

    override fun hideReportBadge() {
        if (view == null) return

        bindingContent.navigationViews.hideBadge(2)
    }

    override fun showNotificationsBadge() {
        if (view == null) return

        bindingContent.navigationViews.showBadge(3)
    }

    override fun showTrackBadge() {
        if (view == null) return

        bindingContent.navigationViews.showBadge(9)
    }

    override fun hideTrackBadge() {
        if (view == null) return

        bindingContent.navigationViews.hideBadge(9)
    }

    fun updateBadge(menuItemId: Int, count: Any?) {
        if (view == null) return

        // Only ids 2 and 9 carry item data; other ids are ignored.
        when (menuItemId) {
            2 -> {
                bindingContent.navigationViews.updateItemData(2, count)
            }
            9 -> {
                bindingContent.navigationViews.updateItemData(9, count)
            }
        }

    }

    override fun clearNotifications() {
        if (view == null) return

        (activity?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
        bindingContent.navigationViews.hideBadge(3)
    }

    override fun onDataUpdated() {
    }

    override fun onStatusChanged(status: Int) {
    }

    override fun showRatingDialog() {
        // Prevents stacking a second rating dialog while one is visible.
        if (ratingDialog?.isShowing == true) return

        val context = activity ?: return

        val header = context.getString(R.string.whether_you_like_the_app)
        val text = context.getString(R.string.how_are_we_doing)

        ratingDialog = AlertDialogs.createRateDialog(context, header, text, onRate = {
            presenter.onRateYes()
        }, onNeedsWork = {
            presenter.onRateNo()
        }, onRateLater = {
            presenter.onRateLater()
        }).apply {
            show()
        }
    }

    override fun requestReview() {
        val manager = ReviewManagerFactory.create(activity!!)

        // The request is asynchronous; its result goes to onReviewRequestCompleted.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { onReviewRequestCompleted(manager, this, it) }
    }

    override fun showUserMessage(userMessage: UserMessage) {
        (activity)?.let {
            val message = userMessage.body
            val messageId = userMessage.messageId
            // Messages lacking a body or an id are not shown at all.
            if (message != null && messageId != null) {
                AlertDialogs.showLinkedMessage(it, message, userMessage.head) {
                    presenter.onMessageReadById(messageId)
                }
            }
        }
    }

    override fun showMessageWithActions(userMessage: UserMessage) {
        (activity)?.let {
            val message = userMessage.body
            val messageId = userMessage.messageId
            if (message != null && messageId != null) {
                // OK marks only this message read via onMessageReadById, while "show all" calls
                // onMessageRead.
                AlertDialogs.showMessageWithShowAll(it, message, userMessage.head,
                    onOk = {
                        presenter.onMessageReadById(messageId)
                    }, onShowAll = {
                        presenter.onMessageRead(messageId)
                    })
            }
        }
    }

    override fun showAccountExpiry(daysLeft: Int) {
        val context: Context? = activity
        val resources: Resources? = this.resources
        if (context == null || resources == null) {
            return
        }

        val message: String
        // Zero days uses the fixed expiry text. For example, 3 days fills the plural string for 3
        // into the "expires in n days" message.
        if (daysLeft == 0) {
            message = resources.getString(R.string.settings_account_expires)
        } else {
            val days: String = resources.getQuantityString(R.plurals.daysLeft, daysLeft, daysLeft)
            message = resources.getString(R.string.settings_account_expires_in_n_days, days)
        }

        message.let {
            AlertDialogs.showLinkedMessage(context, it, context.getString(R.string.app_name)) {
                presenter.onAccountExpirationShown()
            }
        }
    }

    override fun animateBottomView(show: Boolean, time: Long) {
        val bottomView = view?.findViewById<ConstraintLayout>(R.id.bottomView)
        val contentView = view?.findViewById<FrameLayout>(R.id.contentView)
        // Hiding moves the bar down by its own height, e.g. 120 px gives translationY 120. Before
        // layout the height is 0, so nothing moves.
        val translation = bottomView?.height?.toFloat() ?: 0f

        if (show) {
            bottomView?.animate()?.setDuration(time)?.translationY(0f)
            contentView?.layoutParams?.height = 0
        } else {
            bottomView?.animate()?.setDuration(time)?.translationY(translation)
            // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, while showing sets the
            // height to 0.
            contentView?.layoutParams?.height = -1
        }
    }
}
