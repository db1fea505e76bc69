/*
 * Lists the events that settings callbacks report through onEvent; the objects carry no data,
 * while the data classes carry the chosen mode, sound or flag.
 */
package app.settings2

import app.settings3.AlertSound
import app.settings3.AutoLockMode
import app.settings3.ThemeMode

/**
 * Because the interface is sealed, a when over SettingsEvent can cover these cases without an else
 * branch, and adding a case makes exhaustive whens fail to compile until they handle it. Data
 * classes compare by value, so two ChangeTheme events with the same mode are equal.
 */
sealed interface SettingsEvent {
    object DisposeEvent : SettingsEvent
    object RefreshEvent : SettingsEvent
    object HidePushNotificationsDialogEvent : SettingsEvent
    data class ChangeTheme(val nightMode: ThemeMode) : SettingsEvent
    data class ChangeAutoLock(val autoLock: AutoLockMode) : SettingsEvent
    data class ChangeRingtone(val ringtone: AlertSound) : SettingsEvent
    data class UseGeoFencesAsAddresses(val enabled: Boolean) : SettingsEvent
    data class ShowEventsFromNotificationsInHistory(val show: Boolean) : SettingsEvent
    data class EnablePushNotifications(val enabled: Boolean) : SettingsEvent
    object OpenHelpEvent : SettingsEvent
    data class HideBadge(val hide: Boolean) : SettingsEvent
    data class ShowThanks(val show: Boolean) : SettingsEvent
    object LogoutEvent : SettingsEvent
    object BackEvent : SettingsEvent
    object OpenAlertsEvent : SettingsEvent
    object OpenMapEvent : SettingsEvent
    data class ShowPasswordChangeStatus(val success: Boolean) : SettingsEvent
}
