/*
 * Backs a settings screen: handleUiEvent turns each user event into either a direct copy into one
 * SettingsUiState held in a MutableStateFlow, or a use-case call whose callback later copies its
 * result into that state. A refresh starts several asynchronous chains: user then settings,
 * messages then account expiration, and a push-registration check. The message and expiration
 * callbacks share two private flags that decide together when showAppFeedback turns on. Event-bus
 * subscriptions are kept as returned ids so each is made at most once and dropped on dispose. Push
 * work passes between a status check, a token fetch from Firebase or HMS, and back into the check.
 */
package app.settings2

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.data.AppPreferences
import app.event.EventSubscriber
import app.event.EventType
import app.error.ApiError
import app.notifications.CheckPushNotifications
import app.notifications.PushNotificationsStatus
import app.notifications.RegisterPushNotifications
import app.notifications.UnregisterPushNotifications
import app.notifications.UpdateFcmPushToken
import app.notifications.UpdateHuaweiPushToken
import app.notifications.UpdatePushNotifications
import app.settings3.AlertSound
import app.settings3.AutoLockMode
import app.settings3.ThemeMode
import app.ui2.ShareHelper
import app.usecase.AnalyticsPostEvent
import app.usecase.ApplyAppSettings
import app.usecase.ArePushNotificationsEnabledByUser
import app.usecase.EnablePushNotificationsByUser
import app.usecase.IsLocalVersionLowerThan2204
import app.usecase.LoadSettings
import app.usecase.LoadUser
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUser
import com.jalberix.bravaro.domain.entities.ExpirationInfo
import com.jalberix.bravaro.domain.entities.Settings
import com.jalberix.bravaro.domain.entities.UserMessage
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.common.ApiException
import app.utils.ViewUtils
import flags.FeatureFlags
import geofence.actions.BooleanUpdateAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import usecase.CheckAccountExpirationUseCase

/**
 * Holds the settings screen state in one SettingsUiState flow. Theme, ringtone, auto-lock and history
 * choices are stored through ApplyAppSettings. The class also keeps push registration in step with
 * the user's choice and with HMS or Firebase tokens.
 */
class SettingsViewModel(
    application: Application,
    private val loadUser: LoadUser,
    private val loadSettings: LoadSettings,
    private val isLocalVersionLowerThan2204: IsLocalVersionLowerThan2204,
    private val sessionRepository: AppPreferences,
    private val loadUserMessages: BooleanUpdateAction,
    private val checkAccountExpiration: CheckAccountExpirationUseCase,
    private val applyAppSettings: ApplyAppSettings,
    private val intentNavigator: ShareHelper,
    private val eventSubscriber: EventSubscriber,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val checkPushNotifications: CheckPushNotifications,
    private val updateFcmPushToken: UpdateFcmPushToken,
    private val updateHuaweiPushToken: UpdateHuaweiPushToken,
    private val arePushNotificationsEnabledByUser: ArePushNotificationsEnabledByUser,
    private val enablePushNotificationsByUser: EnablePushNotificationsByUser,
    private val registerPushNotifications: RegisterPushNotifications,
    private val unregisterPushNotifications: UnregisterPushNotifications,
    private val updatePushNotifications: UpdatePushNotifications
) : AndroidViewModel(application) {

    /**
     * Named getApp on the JVM because a property called application would compile to a
     * getApplication() getter that clashes with AndroidViewModel's own generic getApplication;
     * each read calls getApplication again.
     */
    private val application
        @JvmName("getApp") get() = getApplication<Application>()

    /**
     * Set only in loadUser's success branch and read only by userName, so it stays null until the
     * user flow emits a user.
     */
    private val currentUser = MutableStateFlow<AppUser?>(null)
    /**
     * Every change replaces the whole value through copy on the current value, so fields set by
     * other callbacks are kept as long as each update reads uiState.value at the moment it writes.
     */
    private val uiState = MutableStateFlow(SettingsUiState())
    private val uiStateFlow = uiState.asStateFlow()
    /**
     * Each holds the id returned by eventSubscriber.subscribe; non-null means the subscription is
     * live, which stops a second RefreshEvent or a repeated settings load from subscribing twice.
     */
    private var messagesRemovedSubscription: String? = null
    private var settingsUpdateSubscription: String? = null
    private var messagesUpdatedSubscription: String? = null

    /**
     * Only written by setPendingPushToken and read through pendingToken; no push method in this
     * class reads it.
     */
    private var pendingPushToken: String? = null

    /**
     * Shared between the message and expiration callbacks: each callback sets showAppFeedback only
     * when the flag owned by the other callback is false, so whichever finishes second decides.
     */
    private var expirationAlertVisible = false
    private var unreadMessagesVisible = false

    val pendingToken: String?
        get() = pendingPushToken

    val state: StateFlow<SettingsUiState>
        get() = uiStateFlow

    val userName: String?
        get() = currentUser.value?.name

    /**
     * Most branches either copy one event field into uiState or hand off to a private method that
     * also persists the choice or talks to the push services; RefreshEvent starts the full load
     * and DisposeEvent clears state and subscriptions.
     */
    fun handleUiEvent(uiEvent: SettingsEvent) {
        when (uiEvent) {
            is SettingsEvent.RefreshEvent -> initialize()
            is SettingsEvent.DisposeEvent -> resetUiState()
            is SettingsEvent.LogoutEvent -> refreshAppSettings()
            is SettingsEvent.ChangeTheme -> setDarkMode(uiEvent.nightMode)
            is SettingsEvent.ChangeRingtone -> setRingtone(uiEvent.ringtone)
            is SettingsEvent.UseGeoFencesAsAddresses -> setLoading(uiEvent.enabled)
            is SettingsEvent.ChangeAutoLock -> setBlockScreenMode(uiEvent.autoLock)
            is SettingsEvent.ShowPasswordChangeStatus -> {
                // The event's success value becomes the dialog to show; OpenMapEvent below resets
                // it to null.
                uiState.value = uiState.value.copy(
                    shownDialog = uiEvent.success
                )
            }
            is SettingsEvent.OpenMapEvent -> {
                uiState.value = uiState.value.copy(
                    shownDialog = null
                )
            }
            is SettingsEvent.BackEvent -> onBack()
            is SettingsEvent.EnablePushNotifications -> setPushNotificationsEnabled(uiEvent.enabled)
            is SettingsEvent.HidePushNotificationsDialogEvent -> {
                // Only hides the dialog; the stored push choice and the registration are left as
                // they are.
                uiState.value = uiState.value.copy(
                    showPushNotificationsDialog = false
                )
            }
            is SettingsEvent.OpenHelpEvent -> {
                // App name, package name and device info are the three arguments every push use
                // case in this class receives.
                val appName = application.resources.getString(R.string.app_name)
                updatePushNotificationsRegistration(appName, application.packageName, ViewUtils.deviceInfo())
            }
            is SettingsEvent.OpenAlertsEvent -> {
                val appName = application.resources.getString(R.string.app_name)
                // Registers straight away, without the status check that
                // setPushNotificationsEnabled goes through.
                registerPush(appName, application.packageName, ViewUtils.deviceInfo())
            }
            is SettingsEvent.ShowEventsFromNotificationsInHistory -> setShowNotificationEventsInHistory(uiEvent.show)
            is SettingsEvent.ShowThanks -> {
                uiState.value = uiState.value.copy(
                    showThanksDialog = uiEvent.show
                )
            }
            is SettingsEvent.HideBadge -> {
                // Takes the event value as given; later message or expiration callbacks can set
                // showAppFeedback back to true.
                uiState.value = uiState.value.copy(
                    showAppFeedback = uiEvent.hide
                )
            }
        }
    }

    /**
     * Posts the analytics event and ignores the result, since execute is called with no callback.
     */
    fun trackCardSettingsOpened() {
        analyticsPostEvent(
            AnalyticsEvent("card_settings", "card_settings_param", "settings")
        ).execute()
    }

    fun setPendingPushToken(token: String?) {
        pendingPushToken = token
    }

    /**
     * Sets isLoading first, then starts independent asynchronous chains whose callbacks can finish
     * in any order; isLoading is cleared by settings success or by any failure branch, so a user
     * or message failure can hide the spinner before settings arrive.
     */
    private fun initialize() {
        uiState.value = uiState.value.copy(
            isLoading = true
        )
        val appName = application.resources.getString(R.string.app_name)
        refreshPushTokenState(application, appName, application.packageName, ViewUtils.deviceInfo())
        loadUser()
        refreshUserMessages()
        subscribeToMessagesUpdated()
        subscribeToMessagesRemoved()
    }

    private fun onBack() {
        intentNavigator.back()
    }

    /**
     * collectLatest handles each user emission in turn, and every successful emission starts a new
     * loadSettings call, so a flow that emits twice reloads settings twice.
     */
    private fun loadUser() {
        viewModelScope.launch {
            loadUser.invoke().collectLatest { resource ->
                resource.fold(
                    {
                        // A failure only clears loading; userName in the state keeps whatever
                        // value it had.
                        uiState.value = uiState.value.copy(
                            isLoading = false
                        )
                    },
                    { user ->
                        currentUser.value = user
                        uiState.value = uiState.value.copy(
                            userName = user.name
                        )
                        // Settings are requested only once a user has loaded, so a user failure
                        // means settings are never read in this refresh.
                        loadSettings()
                    }
                )
            }
        }
    }

    /**
     * Stored ints map to enums by position: a stored darkMode of 1 becomes ThemeMode.values()[1].
     * A value outside an enum's range throws inside this callback, so stored values must stay
     * valid ordinals and enum order must not change.
     */
    private fun loadSettings() {
        loadSettings.execute { resource ->
            resource.fold(
                {
                    // On failure only the loading flag changes; the previous theme, ringtone and
                    // other fields remain.
                    uiState.value = uiState.value.copy(
                        isLoading = false
                    )
                },
                { settings: Settings ->
                    uiState.value = uiState.value.copy(
                        isLoading = false,
                        isPremium = isLocalVersionLowerThan2204.invoke(),
                        darkMode = ThemeMode.values()[settings.darkMode],
                        ringtoneId = AlertSound.values()[settings.ringtoneId],
                        useAddressesInsteadCoordinates = settings.isUseGeofencesInsteadAddress,
                        blockScreenMode = AutoLockMode.values()[settings.blockScreenMode],
                        showAdsMenu = sessionRepository.isLoggedIn,
                        // Client builds, including their Huawei variants
                        isClientApp = application.packageName == "com.jalberix.bravaro_client"
                                || application.packageName == "com.jalberix.bravaro_local_1504"
                                || application.packageName == "com.jalberix.bravaro_client.huawei"
                                || application.packageName == "com.jalberix.bravaro_local_1504.huawei",
                        versionStatus = readAppVersionName(),
                        showNotificationEventsInHistory = settings.isShowNotificationEventsInHistory
                    )
                    // Subscribes after the first successful load so later SETTINGS_UPDATE events
                    // reload the settings; the null check inside keeps repeated loads from adding
                    // more listeners.
                    subscribeToSettingsUpdate()
                }
            )
        }
    }

    /**
     * Runs on CMS_MESSAGES_REMOVED; unlike refreshUserMessages it ignores failures, does not
     * re-check expiration, and treats an empty list like a fully read one.
     */
    private fun loadUnreadMessages() {
        loadUserMessages.setFlag(false).execute { resource ->
            resource.fold(
                {},
                { messages: List<UserMessage> ->
                    val unreadMessages = messages.filter { it.isRead == false }
                    // Only messages whose isRead is exactly false count as unread; for example 5
                    // messages with 2 unread give unreadMessagesCount 2.
                    uiState.value = uiState.value.copy(
                        messages = messages,
                        unreadMessagesCount = unreadMessages.size
                    )

                    // Example: 3 messages, all read, give an empty unread list, so the unread flag
                    // drops and feedback is shown unless the expiration alert is up.
                    if (messages.isEmpty() || unreadMessages.isEmpty()) {
                        unreadMessagesVisible = false
                        if (!expirationAlertVisible) {
                            uiState.value = uiState.value.copy(
                                showAppFeedback = true
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Unlike loadUnreadMessages, an empty list changes neither the unread flag nor the feedback,
     * and a successful load always moves on to checkAccountExpiration.
     */
    private fun refreshUserMessages() {
        loadUserMessages.setFlag(false).execute { resource ->
            resource.fold(
                {
                    uiState.value = uiState.value.copy(
                        isLoading = false
                    )
                },
                { messages: List<UserMessage> ->
                    val unreadMessages = messages.filter { it.isRead == false }
                    uiState.value = uiState.value.copy(
                        messages = messages,
                        unreadMessagesCount = unreadMessages.size
                    )

                    if (messages.isNotEmpty()) {
                        // Example: 4 messages with 0 unread turn feedback on immediately; 4 with 1
                        // unread set the flag so the expiration callback will not turn it on.
                        if (unreadMessages.isEmpty()) {
                            unreadMessagesVisible = false
                            uiState.value = uiState.value.copy(
                                showAppFeedback = true
                            )
                        } else {
                            unreadMessagesVisible = true
                        }
                    }
                    // Called after unreadMessagesVisible is set, so the expiration callback sees
                    // this load's value; the expiration check only runs when messages load
                    // successfully.
                    checkAccountExpiration()
                }
            )
        }
    }

    /**
     * Subscribes at most once; the id is kept so resetUiState can remove the listener.
     */
    private fun subscribeToSettingsUpdate() {
        if (settingsUpdateSubscription == null) {
            settingsUpdateSubscription = eventSubscriber.subscribe(EventType.SETTINGS_UPDATE) {
                loadSettings()
            }
        }
    }

    /**
     * Each CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS event reruns the full message load, which also
     * reruns the expiration check.
     */
    private fun subscribeToMessagesUpdated() {
        if (messagesUpdatedSubscription == null) {
            messagesUpdatedSubscription = eventSubscriber.subscribe(EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) {
                refreshUserMessages()
            }
        }
    }

    /**
     * Removal events use the lighter loadUnreadMessages path, without an expiration check.
     */
    private fun subscribeToMessagesRemoved() {
        if (messagesRemovedSubscription == null) {
            messagesRemovedSubscription = eventSubscriber.subscribe(EventType.CMS_MESSAGES_REMOVED) {
                loadUnreadMessages()
            }
        }
    }

    /**
     * Resetting the id to null lets the next settings load subscribe again.
     */
    private fun unsubscribeSettingsUpdate() {
        settingsUpdateSubscription?.let { eventSubscriber.unsubscribe(it) }
        settingsUpdateSubscription = null
    }

    private fun unsubscribeMessagesUpdated() {
        messagesUpdatedSubscription?.let { eventSubscriber.unsubscribe(it) }
        messagesUpdatedSubscription = null
    }

    private fun unsubscribeMessagesRemoved() {
        messagesRemovedSubscription?.let { eventSubscriber.unsubscribe(it) }
        messagesRemovedSubscription = null
    }

    /**
     * Restores default state and drops all three listeners; currentUser, pendingPushToken and the
     * two visibility flags keep their values until later callbacks overwrite them.
     */
    private fun resetUiState() {
        uiState.value = SettingsUiState()
        unsubscribeSettingsUpdate()
        unsubscribeMessagesUpdated()
        unsubscribeMessagesRemoved()
    }

    /**
     * Returns "unknown version" both when versionName is null and when getPackageInfo throws, for
     * example NameNotFoundException.
     */
    private fun readAppVersionName(): String {
        return try {
            application.packageManager?.getPackageInfo(application.packageName, 0)?.versionName
                ?: "unknown version"
        } catch (_: Exception) {
            "unknown version"
        }
    }

    /**
     * The state is updated before the setting is stored and applied, so the screen shows the new
     * choice even if applying it fails below.
     */
    private fun setDarkMode(nightMode: ThemeMode) {
        uiState.value = uiState.value.copy(
            darkMode = nightMode
        )
        // The ordinal is both the persisted value and (but for "System" below API 31) the mode
        // handed to the platform, so ThemeMode's order fixes both.
        applyAppSettings.invoke(darkMode = nightMode.ordinal).execute()
        try {
            // UiModeManager.setApplicationNightMode exists only from API 31. Older versions set
            // the mode through AppCompatDelegate, where "System" is MODE_NIGHT_FOLLOW_SYSTEM.
            if (Build.VERSION.SDK_INT >= 31) {
                // "uimode" is the UI_MODE_SERVICE name; the nullable cast means a missing service
                // skips the call instead of throwing.
                val uiModeManager = application.getSystemService("uimode") as UiModeManager?
                uiModeManager?.setApplicationNightMode(nightMode.ordinal)
            } else {
                AppCompatDelegate.setDefaultNightMode(
                    if (nightMode == ThemeMode.SYSTEM) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else nightMode.ordinal
                )
            }
        } catch (ex: Exception) {
            // Only logs the failure; the state and the stored value have already changed.
            ex.printStackTrace()
        }
    }

    /**
     * Stores the ordinal, which loadSettings turns back into AlertSound by index, so both depend
     * on the same enum order.
     */
    private fun setRingtone(ringtone: AlertSound) {
        uiState.value = uiState.value.copy(
            ringtoneId = ringtone
        )
        applyAppSettings.invoke(ringtoneId = ringtone.ordinal).execute()
    }

    /**
     * Same pattern as the ringtone: the state is updated first, then the ordinal is stored.
     */
    private fun setBlockScreenMode(autoLock: AutoLockMode) {
        uiState.value = uiState.value.copy(
            blockScreenMode = autoLock
        )
        applyAppSettings.invoke(blockScreenMode = autoLock.ordinal).execute()
    }

    /**
     * The parameter value is written both to useAddressesInsteadCoordinates in the state and to
     * the stored useGeofencesInsteadAddress setting.
     */
    private fun setLoading(loading: Boolean) {
        uiState.value = uiState.value.copy(
            useAddressesInsteadCoordinates = loading
        )
        applyAppSettings.invoke(useGeofencesInsteadAddress = loading).execute()
    }

    /**
     * The switch state changes at once; enabling goes through the status check and may register or
     * show the denied dialog, while disabling stores the opt-out and then unregisters.
     */
    private fun setPushNotificationsEnabled(enabled: Boolean) {
        uiState.value = uiState.value.copy(
            isPushNotificationsEnabled = enabled
        )
        if (enabled) {
            val appName = application.resources.getString(R.string.app_name)
            registerPushToken(application, appName, application.packageName, ViewUtils.deviceInfo())
        } else {
            unregisterPush(
                application.resources.getString(R.string.app_name),
                application.packageName,
                ViewUtils.deviceInfo()
            )
        }
    }

    /**
     * The state is updated first, then the flag is stored.
     */
    private fun setShowNotificationEventsInHistory(show: Boolean) {
        uiState.value = uiState.value.copy(
            showNotificationEventsInHistory = show
        )
        applyAppSettings.invoke(showNotificationEventsInHistory = show).execute()
    }

    /**
     * Called with true; a failure only clears loading and leaves expirationAlertVisible unchanged.
     */
    private fun checkAccountExpiration() {
        checkAccountExpiration.invoke(true).execute { resource ->
            resource.fold(
                {
                    uiState.value = uiState.value.copy(
                        isLoading = false
                    )
                },
                { expiration: ExpirationInfo ->
                    uiState.value = uiState.value.copy(
                        showAccountExpiration = expiration.shouldShowAlert,
                        daysToExpirationAccount = expiration.daysLeft
                    )

                    // Example: shouldShowAlert false and unreadMessagesVisible false turn feedback
                    // on; shouldShowAlert true keeps it as is and blocks the message callbacks
                    // from turning it on.
                    if (expiration.shouldShowAlert) {
                        expirationAlertVisible = true
                    } else {
                        expirationAlertVisible = false
                        if (!unreadMessagesVisible) {
                            uiState.value = uiState.value.copy(showAppFeedback = true)
                        }
                    }
                }
            )
        }
    }

    /**
     * Checks the push status. A Denied result opens the dialog and NotRegistered registers;
     * Registered and every failure other than ApiError.Unknown change nothing. An Unknown failure
     * fetches a token, and the fetch comes back here because enabled defaults to false.
     */
    private fun registerPushToken(context: Context, appName: String, packageName: String, selection: String) {
        checkPushNotifications.invoke(appName, packageName, selection).execute { resource ->
            resource.fold(
                { failure ->
                    if (failure is ApiError.Unknown) {
                        updatePushToken(context, appName, packageName, selection)
                    }
                },
                { result ->
                    if (result is PushNotificationsStatus.Denied) {
                        uiState.value = uiState.value.copy(
                            showPushNotificationsDialog = true
                        )
                    } else if (result is PushNotificationsStatus.NotRegistered) {
                        registerPush(appName, packageName, selection)
                    }
                }
            )
        }
    }

    /**
     * Availability is written to the state before the early return, so the screen can hide push
     * controls when the feature flag is off.
     */
    private fun refreshPushTokenState(context: Context, appName: String, packageName: String, selection: String) {
        uiState.value = uiState.value.copy(
            isPushNotificationsAvailable = FeatureFlags.isPushNotificationsAvailable
        )
        if (!FeatureFlags.isPushNotificationsAvailable) {
            return
        }
        checkPushNotifications.invoke(appName, packageName, selection).execute { resource ->
            resource.fold(
                { failure ->
                    if (failure is ApiError.Unknown) {
                        // Passes enabled = true so that, once a token is saved, control returns to
                        // this method rather than to registerPushToken.
                        updatePushToken(context, appName, packageName, selection, true)
                    }
                },
                { result ->
                    if (result is PushNotificationsStatus.Denied) {
                        uiState.value = uiState.value.copy(
                            isPushNotificationsEnabled = false
                        )
                    } else if (result is PushNotificationsStatus.Registered) {
                        // With the flag on, a Registered result shows the switch as on.
                        if (FeatureFlags.isPushNotificationsAvailable) {
                            uiState.value = uiState.value.copy(
                                isPushNotificationsEnabled = true
                            )
                        } else {
                            uiState.value = uiState.value.copy(
                                isPushNotificationsEnabled = false
                            )
                            enablePushNotificationsByUser.invoke(true).execute()
                            unregisterPushNotifications.invoke(appName, packageName, selection).execute()
                        }
                    } else if (result is PushNotificationsStatus.NotRegistered) {
                        uiState.value = uiState.value.copy(
                            isPushNotificationsEnabled = false
                        )
                        // NotRegistered shows the switch off until the stored user choice is read;
                        // a choice of true switches it back on and goes through registerPushToken
                        // to register.
                        arePushNotificationsEnabledByUser.execute { enabledResource ->
                            enabledResource.fold(
                                {},
                                { enabledByUser: Boolean ->
                                    if (FeatureFlags.isPushNotificationsAvailable && enabledByUser) {
                                        uiState.value = uiState.value.copy(
                                            isPushNotificationsEnabled = true
                                        )
                                        registerPushToken(context, appName, packageName, selection)
                                    } else {
                                        uiState.value = uiState.value.copy(
                                            isPushNotificationsEnabled = false
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Stores the opt-out before unregistering, so the refresh path reads it as disabled by the
     * user and does not re-register.
     */
    private fun unregisterPush(appName: String, packageName: String, selection: String) {
        enablePushNotificationsByUser.invoke(false).execute()
        unregisterPushNotifications.invoke(appName, packageName, selection).execute()
    }

    /**
     * enabled only chooses where control goes after a token is saved: true returns to
     * refreshPushTokenState, false to registerPushToken.
     */
    private fun updatePushToken(
        context: Context,
        appName: String,
        packageName: String,
        selection: String,
        enabled: Boolean = false
    ) {
        // Both availability calls report 0 for services that are present and usable; any other
        // code counts as absent here.
        val hasHms = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0
        val hasGms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
        // Devices with Huawei services but without Google services get their token from HMS
        if (hasHms && !hasGms) {
            // HMS token fetching is a suspend call, so it runs in viewModelScope and is cancelled
            // when the ViewModel is cleared.
            viewModelScope.launch {
                fetchHuaweiPushToken(context, appName, packageName, selection, enabled)
            }
            return
        }

        // Only a success listener is attached, so a failed Firebase token request ends the chain
        // with no further check.
        val task = FirebaseMessaging.getInstance().token
        task.addOnSuccessListener { token ->
            if (token != null) {
                updateFcmPushToken.invoke(token)
            }
            if (enabled) {
                refreshPushTokenState(context, appName, packageName, selection)
            } else {
                registerPushToken(context, appName, packageName, selection)
            }
        }
    }

    /**
     * getToken blocks, so the whole fetch runs on Dispatchers.IO; an empty token stops the chain
     * silently, and only ApiException is caught, so other exceptions escape into the coroutine.
     */
    private suspend fun fetchHuaweiPushToken(
        context: Context,
        appName: String,
        packageName: String,
        selection: String,
        enabled: Boolean
    ) {
        withContext(Dispatchers.IO) {
            try {
                val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
                Log.i("RootController", "Huawei push token received")
                if (!TextUtils.isEmpty(token)) {
                    // Runs on the IO dispatcher, so the state updates and use-case calls that
                    // follow happen off the main thread.
                    onHuaweiTokenReceived(context, token, appName, packageName, selection, enabled)
                }
            } catch (ex: ApiException) {
                Log.e("RootController", "Could not get Huawei push token, ${ex}")
            }
        }
    }

    /**
     * Mirrors the Firebase success path: the token is saved, then enabled picks the next method.
     */
    private fun onHuaweiTokenReceived(
        context: Context,
        token: String,
        appName: String,
        packageName: String,
        selection: String,
        enabled: Boolean
    ) {
        updateHuaweiPushToken.invoke(token)
        if (enabled) {
            refreshPushTokenState(context, appName, packageName, selection)
        } else {
            registerPushToken(context, appName, packageName, selection)
        }
    }

    /**
     * Fire-and-forget: the result is not read and the state is not changed.
     */
    private fun registerPush(appName: String, packageName: String, selection: String) {
        registerPushNotifications.invoke(appName, packageName, selection).execute()
    }

    /**
     * Reached from OpenHelpEvent; the result is not read.
     */
    private fun updatePushNotificationsRegistration(appName: String, packageName: String, selection: String) {
        updatePushNotifications.invoke(appName, packageName, selection).execute()
    }

    /**
     * Runs ApplyAppSettings with no arguments and an empty callback when a LogoutEvent arrives.
     */
    private fun refreshAppSettings() {
        applyAppSettings.invoke().execute {}
    }

}
