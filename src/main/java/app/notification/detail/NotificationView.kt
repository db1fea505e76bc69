/*
 * The view contract: network-state updates from NetworkStateView plus showContent.
 */
package app.notification.detail

import app.ui2.NetworkStateView

interface NotificationView : NetworkStateView {

    fun showContent()

}
