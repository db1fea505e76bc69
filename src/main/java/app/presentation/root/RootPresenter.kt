/*
 * Drives the root screen by keeping a set of active sections (CMS messages, account expiration,
 * notifications, reports, tracks) and turning that set into badge visibility on the attached view.
 * onAttachView subscribes to app events and starts loading messages, notifications, account
 * expiration, the track badge and a repeating session update. onResume opens a pending What's New
 * screen and loads the navigation menu, which sets feature flags and then runs the first-start
 * check. The rating handlers store the user's choice and post analytics events. Push registration
 * checks the status; on an Unauthorized error it gets a new token from Huawei or Firebase, sends
 * it and checks again.
 */
package app.presentation.root

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.UserMessage
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.common.ApiException
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import app.event.EventSubscriber
import app.event.EventType
import app.blocking.GetBlockDateUseCase
import app.blocking.GetBlockedUserInfoUseCase
import app.error.ApiError
import feedback.FeedbackReporter
import flags.FeatureFlags
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import usecase.LoadNavigationMenuItemsUseCase
import geofence.actions.BooleanUpdateAction
import geofence.actions.IntegerUpdateAction
import migration.MigrateSettingsUseCase
import navigation.toMenuItems
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.notifications.CheckPushNotifications
import notifications.GetUnreadNotifications
import app.notifications.PushNotificationsStatus
import app.notifications.RegisterPushNotifications
import app.notifications.UpdateFcmPushToken
import app.notifications.UpdateHuaweiPushToken
import app.notifications.UpdatePushNotifications
import app.data.AppPreferences
import app.session.UpdateSessionItems
import support.GetFeedbackInfoUseCase
import app.usecase.AnalyticsPostEvent
import usecase.CheckAccountExpirationUseCase
import usecase.CheckRateMeDialogUseCase
import usecase.CheckSurveyDialogUseCase
import usecase.CheckWhatsNewUseCase
import usecase.GetLaterCountUseCase
import usecase.GetSurveyLaterCountUseCase
import usecase.IfDeviceRootedSendAnalyticsEventUseCase
import usecase.IsFirstStartUseCase
import app.usecase.ListenEvents
import app.usecase.LoadSettings
import usecase.NotificationsTabEnabledUseCase
import usecase.SetAccountExpirationAlertShownDateUseCase
import usecase.SetIsFirstStartUseCase
import usecase.SetNeverShowRateDialogUseCase
import usecase.SetNeverShowSurveyDialogUseCase
import usecase.SetRateLaterDateUseCase
import usecase.SetSurveyLaterDateUseCase

/**
 * The subscriber is only passed to the SubscriptionPresenter base. Every other dependency is kept
 * as a property, and the constructor does no work.
 */
class RootPresenter(
    private val context: Context,
    private val listenEvents: ListenEvents,
    private val isFirstStart: IsFirstStartUseCase,
    private val checkWhatsNew: CheckWhatsNewUseCase,
    private val checkRateMeDialog: CheckRateMeDialogUseCase,
    private val checkSurveyDialog: CheckSurveyDialogUseCase,
    private val setRateLaterDate: SetRateLaterDateUseCase,
    private val setAccountExpirationAlertShownDate: SetAccountExpirationAlertShownDateUseCase,
    private val setSurveyLaterDate: SetSurveyLaterDateUseCase,
    private val setNeverShowRateDialog: SetNeverShowRateDialogUseCase,
    private val setNeverShowSurveyDialog: SetNeverShowSurveyDialogUseCase,
    private val getFeedbackInfo: GetFeedbackInfoUseCase,
    private val getLaterCount: GetLaterCountUseCase,
    private val getSurveyLaterCount: GetSurveyLaterCountUseCase,
    private val setIsFirstStart: SetIsFirstStartUseCase,
    subscriber: EventSubscriber,
    private val checkAccountExpiration: CheckAccountExpirationUseCase,
    private val loadSettings: LoadSettings,
    private val getUserMessages: BooleanUpdateAction,
    private val appNavigator: Navigator,
    private val intentNavigator: ShareHelper,
    private val setMessageRead: IntegerUpdateAction,
    private val checkPushes: CheckPushNotifications,
    private val registerPushes: RegisterPushNotifications,
    private val updatePushes: UpdatePushNotifications,
    private val updateFcmToken: UpdateFcmPushToken,
    private val updateHuaweiPushToken: UpdateHuaweiPushToken,
    private val getBravaroLocalExpiredDate: GetBlockDateUseCase,
    private val getUnreadNotifications: GetUnreadNotifications,
    private val migrateSettingsIfNeeded: MigrateSettingsUseCase,
    private val getLocalExpirationInfo: GetBlockedUserInfoUseCase,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val ifDeviceRootedSendAnalyticsEvent: IfDeviceRootedSendAnalyticsEventUseCase,
    private val getNavigationMenuItems: LoadNavigationMenuItemsUseCase,
    private var updateSessionItems: UpdateSessionItems,
    private val notificationsTabEnabled: NotificationsTabEnabledUseCase,
    private val sessionRepository: AppPreferences
) : SubscriptionPresenter<RootView>(subscriber), RootPresenterActions {

    companion object

    // Starts at Long.MAX_VALUE, so before the first onResume the current time minus it is negative
    // and the 10_000 ms check in onRefresh cannot pass. onResume overwrites it with the current
    // time.
    private var lastResumeTime: Long = Long.MAX_VALUE
    // Set once an unread CMS message has been shown, so later loads only update the badge. The
    // CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS subscription clears it before reloading, which lets the
    // first unread message be shown again.
    private var cmsMessagesShown = false
    // Set in onAttachView from checkWhatsNew and used on the next onResume, which opens What's New
    // once and then clears the flag.
    private var whatsNewPending: Boolean = false
    // Being a set, adding a section twice or removing one that is absent changes nothing, and the
    // badges are simply recomputed.
    private val activeSections = mutableSetOf<RootSection>()

    // Only messages whose isRead equals false count as unread. If any exist, the CMS section is
    // added and, unless one was already shown, the first unread message is shown once.
    private fun onCmsMessagesLoaded(messages: List<UserMessage>) {
        val unread = messages.filter { it.isRead == false }
        if (unread.isNotEmpty()) {
            runOnView {
                addActiveSection(RootSection.CMS_MESSAGES)
                if (cmsMessagesShown.not()) {
                    // With two or more unread messages the first is shown with actions; with
                    // exactly one it is shown plainly. For example, three unread give
                    // showMessageWithActions(first).
                    if (unread.size > 1) {
                        it.showMessageWithActions(unread.first())
                    } else {
                        it.showUserMessage(unread.first())
                    }
                    cmsMessagesShown = true
                }
            }
        } else {
            // With no unread messages, the section is removed and the settings badge can drop
            // unless expiration is active.
            runOnView { removeActiveSection(RootSection.CMS_MESSAGES) }
        }
    }

    // Unlike onCmsMessagesLoaded, this never adds the section or shows a message. It only removes
    // the section and is used after CMS_MESSAGES_REMOVED.
    private fun onCmsMessagesAgain(messages: List<UserMessage>) {
        // Returns early, keeping the CMS section, when the list is non-empty and holds at least
        // one message whose isRead is false. An empty list, or one where no isRead is
        // false, clears the section.
        if (messages.isNotEmpty() &&
            messages.filter { it.isRead == false }.isNotEmpty()
        ) {
            return
        }
        runOnView { removeActiveSection(RootSection.CMS_MESSAGES) }
    }

    // Both section mutators recompute every badge at once, so callers never set badges directly.
    private fun removeActiveSection(section: RootSection) {
        activeSections.remove(section)
        updateViewState()
    }

    private fun addActiveSection(section: RootSection) {
        activeSections.add(section)
        updateViewState()
    }

    // The notifications badge also needs isVehicleAlertsAvailable and the reports badge needs
    // isOfflineLoggedIn, so REPORTS can sit in the set with no badge shown. Flags are read at call
    // time, so a flag change shows only on the next add or remove.
    private fun updateViewState() {
        val showingCmsMessages = RootSection.CMS_MESSAGES in activeSections
        val showingExpirationAlert = RootSection.EXPIRATION in activeSections
        val showingNotifications = FeatureFlags.isVehicleAlertsAvailable && RootSection.NOTIFICATIONS in activeSections
        val showingReports = RootSection.REPORTS in activeSections && FeatureFlags.isOfflineLoggedIn
        val showingTracks = RootSection.TRACKS in activeSections
        runOnView {
            applyViewState(showingCmsMessages, showingExpirationAlert, showingNotifications, showingReports, showingTracks, it)
        }
    }

    private fun applyViewState(
        showingCmsMessages: Boolean,
        showingExpirationAlert: Boolean,
        showingNotifications: Boolean,
        showingReports: Boolean,
        showingTracks: Boolean,
        view: RootView
    ) {
        // The settings badge is shared: either CMS messages or the expiration alert keeps it
        // visible. Notifications are hidden through clearNotifications rather than a hide call.
        if (showingCmsMessages || showingExpirationAlert) view.showSettingsBadge() else view.hideSettingsBadge()
        if (showingNotifications) view.showNotificationsBadge() else view.clearNotifications()
        if (showingReports) view.showReportBadge() else view.hideReportBadge()
        if (showingTracks) view.showTrackBadge() else view.hideTrackBadge()
    }

    // Failures are ignored. On success the notifications dialog is shown only when it is the first
    // start and vehicle alerts are available, while setIsFirstStart runs on every success whatever
    // the value.
    private fun checkFirstStart() {
        isFirstStart.execute { result ->
            result.fold({}, { isFirst ->
                if (isFirst && FeatureFlags.isVehicleAlertsAvailable) {
                    runOnView { it.showNotificationsDialog() }
                }
                setIsFirstStart.execute {}
            })
        }
    }

    private fun loadCmsMessages() {
        // Both CMS loaders send the same request with the flag set to false and differ only in
        // their handler. Failures are dropped.
        getUserMessages.setFlag(false).execute { result ->
            result.fold({}, { onCmsMessagesLoaded(it) })
        }
    }

    private fun loadCmsMessagesAgain() {
        getUserMessages.setFlag(false).execute { result ->
            result.fold({}, { onCmsMessagesAgain(it) })
        }
    }

    private fun loadNotificationMessages() {
        // Only the emptiness of the fetch(1) result matters. This path only adds the section; it
        // is removed by the ALL_NOTIFICATIONS_READ subscription.
        getUnreadNotifications.fetch(1).execute { result ->
                result.fold({}, { messages ->
                    if (messages.isNotEmpty()) {
                        runOnView { addActiveSection(RootSection.NOTIFICATIONS) }
                    }
                })
            }
    }

    private fun loadTrackBadge() {
        // The track badge appears only while preferences report a first launch, and the
        // HIDE_TRACK_BADGE event removes it.
        if (sessionRepository.isFirstLaunch) {
            addActiveSection(RootSection.TRACKS)
        }
    }

    private fun startSessionUpdates() {
        // Re-arms itself every time the scheduled block runs
        schedule { startSessionUpdates() }
        // The result is ignored by the empty callback.
        updateSessionItems.execute {}
    }

    // Runs on every onResume and on MENU_UPDATED. checkFirstStart is called only after the menu
    // loads successfully, and outside runOnView.
    private fun loadMenu() {
        getNavigationMenuItems.execute { result ->
            result.fold({}, { menu ->
                runOnView { loadMenuFlags(menu, it) }
                checkFirstStart()
            })
        }
    }

    private fun loadMenuFlags(menu: List<NavigationMenuItem>, view: RootView) {
        // Features of menu items that are not shown are switched off
        toMenuItems(menu)
            .filter { !it.isBravaroSpecific || (it.isBravaroSpecific && !it.isVisible) }
            .forEach {
                // The filter keeps every item that is not Bravaro-specific, whatever its
                // visibility, plus Bravaro-specific items that are hidden. For example, a visible
                // item with id 3 that is not Bravaro-specific turns vehicle alerts off here and is
                // never turned back on. Ids other than 2, 3, 4 and 9 touch no flag.
                when (it.id) {
                    2 -> FeatureFlags.setTrialMode(false)
                    3 -> FeatureFlags.setVehicleAlerts(false)
                    4 -> FeatureFlags.setServerReachable(false)
                    9 -> FeatureFlags.setReportingEnabled(false)
                }
            }
        // This pass runs after the switch-off pass, so if two items share an id and one of them is
        // visible and Bravaro-specific, its flag ends up true.
        val visibleItems = toMenuItems(menu).filter { it.isVisible && it.isBravaroSpecific }
        visibleItems.forEach {
            when (it.id) {
                2 -> FeatureFlags.setTrialMode(true)
                3 -> FeatureFlags.setVehicleAlerts(true)
                4 -> FeatureFlags.setServerReachable(true)
                9 -> FeatureFlags.setReportingEnabled(true)
            }
        }
        // Only items that are both visible and Bravaro-specific reach the view.
        view.showMenuItems(visibleItems)
    }

    override fun onPeriodicSyncInternal() {
        // The delay is 4 * 60 * 1000 = 240,000 ms, which is four minutes. onStop makes the same
        // call with positional arguments.
        listenEvents.listen(noCache = true, delay = 4 * 60 * 1000L).executeSilently()
    }

    override fun onRefresh() {
        // Both conditions must hold. For example, after a resume at time t, a refresh at t +
        // 12,000 shows the rating dialog when checkRateMeDialog allows it, while a refresh at t +
        // 5,000 does not.
        if (checkRateMeDialog() && System.currentTimeMillis() - lastResumeTime > 10_000) {
            runOnView { it.showRatingDialog() }
        } else {
            Locale.getDefault().language
            FirebaseApp.getApps(context).isEmpty()
        }
    }

    // After the message is marked read, the CMS messages are reloaded so the badge reflects the
    // change. onMessageRead opens the messages screen instead.
    override fun onMessageReadById(messageId: Int) {
        setMessageRead.setValue(messageId).execute { result ->
            result.fold({}, {
                loadCmsMessages()
            })
        }
    }

    // The arguments are passed straight to the use case and the result is not observed.
    override fun onUpdatePushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        updatePushes(currentAppName, currentAppId, currentDevice).execute()
    }

    override fun onSyncRequested() {
        // Unlike the periodic and onStop calls, no delay is given here.
        val useCase = listenEvents.listen(noCache = true)
        useCase.execute()
    }

    private fun updateToken(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Zero is the success code of both availability checks. Firebase is used unless Huawei
        // services are available and Google Play services are not, so a device with both, or with
        // neither, takes the Firebase path. The Huawei fetch runs in a coroutine launched in
        // GlobalScope.
        val isHuawei = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0
        val isGms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
        if (isHuawei && !isGms) {
            GlobalScope.launch { fetchHuaweiToken(currentAppName, currentAppId, currentDevice) }
        } else {
            // Only a success listener is attached, so a failed Firebase request does nothing.
            // After the token is sent, registration is checked again, which can lead back here if
            // the server still answers Unauthorized.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                if (token != null) {
                    updateFcmToken(token)
                    checkAppRegistration(currentAppName, currentAppId, currentDevice)
                }
            }
        }
    }

    private suspend fun fetchHuaweiToken(currentAppName: String, currentAppId: String, currentDevice: String) {
        // The Huawei token is requested on the IO dispatcher using the app id read from the
        // AGConnect config key "client/app_id" and the scope "HCM". An empty token is skipped.
        // Only ApiException is caught and logged; any other exception propagates from the
        // coroutine.
        withContext(Dispatchers.IO) {
            try {
                val cloudAppId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                val token = HmsInstanceId.getInstance(context)
                    .getToken(cloudAppId, "HCM")
                Log.i("RootController", "get token: received")
                if (!TextUtils.isEmpty(token)) {
                    onTokenReceived(token, currentAppName, currentAppId, currentDevice)
                }
            } catch (e: ApiException) {
                Log.e("RootController", "get token failed, $e")
            }
        }
    }

    // A null token becomes an empty string before it is sent, then registration is checked again
    // exactly as on the Firebase path.
    fun onTokenReceived(token: String?, currentAppName: String, currentAppId: String, currentDevice: String) {
        updateHuaweiPushToken(token.orEmpty())
        checkAppRegistration(currentAppName, currentAppId, currentDevice)
    }

    override fun onThemeSelected(theme: String) {
        // Posts the selected theme as an analytics event, and the result is ignored.
        analyticsPostEvent(
            AnalyticsEvent("theme", "theme_param", theme)
        ).execute {}
    }

    override fun onFeedbackSent(text: String) {
        // The report is sent only when at least one FirebaseApp is initialised and the feedback
        // info loads. The never-show-rate flag is set in every case.
        val info = FirebaseApp.getApps(context)
        if (info.isNotEmpty()) {
            getFeedbackInfo.execute { result ->
                result.fold({}, {
                    FeedbackReporter.sendReport(it, text)
                })
            }
        }
        setNeverShowRateDialog.execute {}
    }

    override fun onRateYes() {
        // Unlike onRateNo, a yes also marks the rating dialog as never to show again.
        analyticsPostEvent(AnalyticsEvent("Rate", "Like", "yes")).execute {}
        runOnView { it.requestReview() }
        setNeverShowRateDialog.execute {}
    }

    override fun onRateNo() {
        // Nothing is stored here; the never-show flag is set later by onFeedbackSent.
        analyticsPostEvent(AnalyticsEvent("Rate", "Like", "no")).execute {}
        runOnView { it.showFeedbackDialog() }
    }

    override fun onNeverShowRate() {
        setNeverShowRateDialog.execute {}
    }

    override fun onRateLater() {
        // The analytics label carries the count only above one. For example, a count of 1 gives
        // "later" and a count of 3 gives "later(3)".
        setRateLaterDate.execute {}
        getLaterCount.execute { result ->
            result.fold({}, {
                val count = if (it > 1) "($it)" else ""
                analyticsPostEvent(AnalyticsEvent("Rate", "Like", "later$count")).execute {}
            })
        }
    }

    override fun onResume() {
        // Records the resume time used by onRefresh's 10-second gap, then loads the menu on every
        // resume.
        lastResumeTime = System.currentTimeMillis()
        if (whatsNewPending) {
            appNavigator.showWhatsNew()
            whatsNewPending = false
        }
        loadMenu()
    }

    override fun onStop() {
        // The base onStop runs first, then events are listened to with no cache and a 240,000 ms
        // delay.
        super.onStop()
        listenEvents.listen(true, 4 * 60 * 1000L).executeSilently()
    }

    override fun onReportsRead() {
        removeActiveSection(RootSection.REPORTS)
    }

    // Unlike onMessageReadById, this opens the messages screen after the message is marked read,
    // and it does not reload the CMS messages.
    override fun onMessageRead(messageId: Int) {
        setMessageRead.setValue(messageId).execute { result ->
            result.fold({}, {
                runOnView { appNavigator.openMessages() }
            })
        }
    }

    override fun onAccountExpirationShown() {
        // Records when the expiration alert was shown; the result is not observed.
        setAccountExpirationAlertShownDate.execute()
    }

    override fun onAttachView(view: RootView) {
        // The base attach runs first. Migration and the What's New check come before any
        // subscription or load.
        super.onAttachView(view)

        migrateSettingsIfNeeded.execute { it.fold({}, {}) }
        whatsNewPending = checkWhatsNew()

        subscribe(EventType.ALL_NOTIFICATIONS_READ) { runOnView { removeActiveSection(RootSection.NOTIFICATIONS) } }
        subscribe(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED) { runOnView { addActiveSection(RootSection.NOTIFICATIONS) } }
        subscribe(EventType.REPORT_READY) { runOnView { addActiveSection(RootSection.REPORTS) } }
        subscribe(EventType.REPORT_SHOWN) { runOnView { removeActiveSection(RootSection.REPORTS) } }
        subscribe(EventType.CMS_MESSAGES_UPDATED) { loadCmsMessages() }
        subscribe(EventType.CMS_MESSAGES_REMOVED) { loadCmsMessagesAgain() }
        // Resetting cmsMessagesShown means the next load shows the first unread message again. A
        // plain CMS_MESSAGES_UPDATED only refreshes the badge once a message has been shown.
        subscribe(EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) { cmsMessagesShown = false; loadCmsMessages() }
        subscribe(EventType.HIDE_ACCOUNT_EXPIRATION_BADGE) { runOnView { removeActiveSection(RootSection.EXPIRATION) } }
        subscribe(EventType.SHOW_ACCOUNT_EXPIRATION_BADGE) {
            // The expiration section is added only after settings load successfully; the loaded
            // value itself is not used.
            loadSettings.execute { result ->
                result.fold({}, {
                    runOnView { addActiveSection(RootSection.EXPIRATION) }
                })
            }
        }
        subscribe(EventType.SESSION_EXPIRED) { runOnView { appNavigator.exit() } }
        subscribe(EventType.MENU_UPDATED) { runOnView { loadMenu() } }
        subscribe(EventType.HIDE_TRACK_BADGE) { runOnView { removeActiveSection(RootSection.TRACKS) } }

        // The badge and the popup are independent: each is controlled by its own field of the
        // result, so either, both or neither may appear.
        checkAccountExpiration(true).execute { result ->
            result.fold({}, { info ->
                runOnView {
                    if (info.shouldShowAlert) addActiveSection(RootSection.EXPIRATION)
                    if (info.shouldShowPopupAlert) it.showAccountExpiry(info.daysLeft)
                }
            })
        }

        // The device model string is passed to the use case, and its result is ignored.
        ifDeviceRootedSendAnalyticsEvent(Build.MODEL).execute {}

        // These loads are started one after another without waiting for each other, so their badge
        // updates can arrive in any order.
        loadCmsMessages()
        loadNotificationMessages()
        startSessionUpdates()
        loadTrackBadge()
    }

    override fun checkAppRegistration(currentAppName: String, currentAppId: String, currentDevice: String) {
        // An Unauthorized error triggers a new token fetch, which calls back into this method. Any
        // other error is ignored.
        checkPushes(currentAppName, currentAppId, currentDevice)
            .execute { result ->
                result.fold({ error ->
                    if(error is ApiError.Unauthorized){
                        updateToken(currentAppName, currentAppId, currentDevice)
                    }

                }, { state ->
                    runOnView {
                        // Registered asks about the other devices, NotRegistered registers pushes, and any other state does
                        // nothing.
                        if (state is PushNotificationsStatus.Registered) {
                            it.showRemoveAppsDialog()
                        } else if(state is PushNotificationsStatus.NotRegistered){
                            onRegisterPushes(currentAppName, currentAppId, currentDevice)
                        }
                    }
                })
            }
    }

    override fun onRegisterPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // The registration result is not observed, so the badges and view do not change after this
        // call.
        registerPushes(currentAppName, currentAppId, currentDevice).execute()
    }
}
