/*
 * View contract for the notification screen: network state plus a dismiss call.
 */
package notification

import app.ui2.NetworkStateView

interface NotificationView : NetworkStateView{
    fun dismiss()
}
