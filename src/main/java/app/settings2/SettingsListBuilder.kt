package app.settings2

import a0.a0_2
import android.content.Context
import s0.v1_2
import u4.l_2

/**
 * Fills the given list scope with every settings section; the three states are passed through to
 * their sections.
 */
class SettingsListBuilder(
    private val analyticsTracker : l_2,
    private val eventGroup : EventGroup,
    private val onEvent : (SettingsEvent) -> Unit,
    private val context : Context,
    private val interfaceState : v1_2<Boolean>,
    private val notificationsState : v1_2<Boolean>,
    private val otherState : v1_2<Boolean>
) : (a0_2) -> Unit {

    override operator fun invoke(p1: a0_2) {
        buildSettingsList(p1)
    }

    /**
     * Calls run in this fixed order, and each divider comes right before the section it heads.
     */
    fun buildSettingsList(listScope: a0_2) {
        listScope.showAccountSection(analyticsTracker, eventGroup, onEvent)
        listScope.showAccountExpirationAlert(context, eventGroup)
        listScope.showUserMessages(analyticsTracker, eventGroup)

        listScope.showTextDivider(br.rastreasul.rastreasul.R.string.settings_interfaces)
        listScope.showInterfaceCustomization(analyticsTracker, eventGroup, interfaceState)

        listScope.showTextDivider(br.rastreasul.rastreasul.R.string.settings_notifications)
        listScope.showPushNotifications(context, eventGroup, onEvent, notificationsState)

        listScope.showTextDivider(br.rastreasul.rastreasul.R.string.settings_other_title)
        listScope.showOtherSettings(analyticsTracker, eventGroup, onEvent, otherState)

        listScope.showTextDivider(br.rastreasul.rastreasul.R.string.help)
        listScope.showHelpSection(analyticsTracker, eventGroup, onEvent)

        // The app version is added last, after the help section.
        listScope.showAppVersion(eventGroup)
    }
}
