/*
 * Fills a lazy list with the settings screen: account items first, then the interface,
 * notifications, other and help sections, each headed by a text divider, and the app version last.
 * Every section reads the shared SettingsUiState, while the NavController, onEvent, Context and
 * the three Boolean states go only to the sections that take them.
 */
package app.settings2

import androidx.compose.foundation.lazy.LazyListScope
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

class SettingsListBuilder(
    private val analyticsTracker : NavController,
    private val eventGroup : SettingsUiState,
    private val onEvent : (SettingsEvent) -> Unit,
    private val context : Context,
    private val interfaceState : MutableState<Boolean>,
    private val notificationsState : MutableState<Boolean>,
    private val otherState : MutableState<Boolean>
) : (LazyListScope) -> Unit {

    override operator fun invoke(p1: LazyListScope) {
        buildSettingsList(p1)
    }

    /**
     * Items join the LazyListScope in call order, so this order is the on-screen order. Each
     * textDivider must stay directly before the section it heads.
     */
    fun buildSettingsList(listScope: LazyListScope) {
        listScope.accountButton(analyticsTracker, eventGroup, onEvent)
        listScope.accountExpirationAlert(context, eventGroup)
        listScope.userMessages(analyticsTracker, eventGroup)

        listScope.textDivider(br.rastreasul.rastreasul.R.string.settings_interfaces)
        listScope.interfaceCustomization(analyticsTracker, eventGroup, interfaceState)

        listScope.textDivider(br.rastreasul.rastreasul.R.string.settings_notifications)
        listScope.pushNotifications(context, eventGroup, onEvent, notificationsState)

        listScope.textDivider(br.rastreasul.rastreasul.R.string.settings_other_title)
        listScope.other(analyticsTracker, eventGroup, onEvent, otherState)

        listScope.textDivider(br.rastreasul.rastreasul.R.string.help)
        listScope.help(analyticsTracker, eventGroup, onEvent)

        listScope.appVersion(eventGroup)
    }
}
