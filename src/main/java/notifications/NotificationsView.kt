/*
 * Adds template-creation visibility to the network-state view that the notifications screen
 * implements.
 */
package notifications

import app.ui2.NetworkStateView

interface NotificationsView : NetworkStateView {
    fun setCreateTemplateVisible(visible: Boolean)
}
