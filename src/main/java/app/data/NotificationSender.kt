/*
 * Sends one notification identified by a numeric id, with title and type strings.
 */
package app.data

interface NotificationSender {
    fun sendNotification(id: Long, title: String, type: String)
}
