package app.settings2

import app.settings3.AlertSound
import app.settings3.AutoLockMode
import app.settings3.ThemeMode
import com.jalberix.bravaro.domain.entities.UserMessage

/**
 * The settings screen's state, as SettingsViewModel fills it. shownDialog holds the result of the
 * last password change (null: nothing to tell).
 */
data class SettingsUiState(
    val isLoading: Boolean = false,
    val userName: String? = null,
    val isPremium: Boolean = false,
    val darkMode: ThemeMode = ThemeMode.SYSTEM,
    val ringtoneId: AlertSound = AlertSound.NOT_CHOSEN,
    val blockScreenMode: AutoLockMode = AutoLockMode.DISABLED_WITH_CHARGING,
    val useAddressesInsteadCoordinates: Boolean = false,
    val showAdsMenu: Boolean = false,
    val isClientApp: Boolean = false,
    val versionStatus: String = "",
    val showNotificationEventsInHistory: Boolean = false,
    val messages: List<UserMessage> = emptyList(),
    val unreadMessagesCount: Int = 0,
    val showAppFeedback: Boolean = false,
    val showAccountExpiration: Boolean = false,
    val daysToExpirationAccount: Int = 0,
    val isPushNotificationsEnabled: Boolean = false,
    val isPushNotificationsAvailable: Boolean = false,
    val showPushNotificationsDialog: Boolean = false,
    val shownDialog: Boolean? = null,
    val showThanksDialog: Boolean = false,
    val showProgressLoader: Boolean = false
)
