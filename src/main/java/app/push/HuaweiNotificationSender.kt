/*
 * Delivery target to which HuaweiMessageService hands each built notification and its id.
 */
package app.push

import android.app.Notification

interface HuaweiNotificationSender {
    fun send(notification: Notification, id: Int)
}
