/*
 * Declares notification storage. Templates can be listed, ordered, copied, saved and removed, and
 * settings are stored as name, key and value strings. Messages can be queried by type and count,
 * by name, by page or by an optional limit.
 */
package app.data

import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.NotificationTemplate

interface NotificationRepository {

    fun getTemplates(): List<NotificationTemplate>
    fun getTemplateNames(): List<String>
    /**
     * setTemplateOrder and updateTemplateOrder take the same List of Long pairs.
     */
    fun setTemplateOrder(order: List<Pair<Long, Long>>)
    fun updateTemplateOrder(order: List<Pair<Long, Long>>)
    fun removeTemplate(template: NotificationTemplate)
    fun saveTemplate(template: NotificationTemplate)
    /**
     * Returns a NotificationTemplate and requires the createCopy flag on every call.
     */
    fun copyTemplate(template: NotificationTemplate, createCopy: Boolean): NotificationTemplate
    fun resetTemplates()
    fun deleteTemplate(name: String)
    fun saveTemplates(templates: List<NotificationTemplate>)
    /**
     * Settings are addressed by name, then by key, with String values; updateTemplateSettings and
     * updateMessageSettings use the same shape.
     */
    fun saveTemplateSettings(name: String, key: String, value: String)
    fun addTemplate(template: NotificationTemplate)
    fun updateTemplateSettings(name: String, key: String, value: String)

    /**
     * count is a plain Int with no default.
     */
    fun getMessagesByType(type: String, count: Int): List<NotificationMessage>
    fun getMessagesForUnit(name: String): List<NotificationMessage>

    fun getMessagesPaged(name: String, page: Int): List<NotificationMessage>

    /**
     * limit is nullable, so null may be passed in place of a number.
     */
    fun getMessagesByLimit(limit: Int?): List<NotificationMessage>
    fun updateMessage(message: NotificationMessage)
    val isSilent: Boolean
    fun clearMessages()

    fun setNotificationsOn(on: Boolean)

    /**
     * Recipients are given as Long pairs under a name.
     */
    fun setRecipients(name: String, ids: List<Pair<Long, Long>>)

    fun deleteMessages(name: String)

    val notificationNames: List<String>

    fun updateMessageSettings(name: String, key: String, value: String)
}
