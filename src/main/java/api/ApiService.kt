/*
 * Declares the remote calls for notifications, data flags and the mobile app record. Each single
 * call takes an endpoint, a JSON params string and a session id and returns a Result. Notification
 * updates can also be queued as one batch.
 */
package api

import app.remote.Result
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.MobileAppModel
import batch.BatchRequest

interface ApiService {

    fun updateNotifications(params: List<JsonObject>): BatchRequest

    fun updateDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): Result<List<ResourceData>>

    fun getNotificationData(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<NotificationTemplateDetailed>>

    fun updateNotification(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<Unit>

    fun updateMobileApp(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<MobileAppModel>

}
