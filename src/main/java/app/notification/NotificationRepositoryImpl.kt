/*
 * Sends notification, message and mobile-app requests to the remote API and turns the replies into
 * app data. Each public method builds a JSON parameter object, serializes it, and sends it through
 * notificationApi or batchApi to urlHelper.baseUrl() with the caller's sid. Every reply goes
 * through the inherited unwrapResult. createNotification and updateTemplate first pass their
 * actions through attachActions and then build the full request with buildUpdateParams.
 * fetchMessages sends one batch with a LastMessagesParser per requested id and pairs the results
 * with the ids by position.
 */
package app.notification

import api.ApiService
import batch.BatchApi
import batch.BatchRequest
import flags.GeoFenceFlags
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import app.remote.BravaroResultMapper
import app.unit.remote.NotificationMapper
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.NotificationMessage
import network.UrlHelper
import notification2.ActionType
import notification2.ActionsHelper
import notification2.NotificationRemoteStore

class NotificationRepositoryImpl(
    private val notificationApi: ApiService,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BravaroResultMapper(), NotificationRemoteStore {

    /**
     * Sends {"itemId": itemId, "col": [ids]}. For example, itemId 7 with ids [3, 5] gives
     * {"itemId":7,"col":[3,5]}. An empty id list still sends "col":[]. Both createNotification and
     * fetchTemplates get their templates here.
     */
    private fun loadTemplates(itemId: Long, notificationIds: List<Long>, sid: String): List<NotificationTemplateDetailed> {
        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            add("col", JsonArray().apply {
                notificationIds.forEach { add(it) }
            })
        }

        return unwrapResult(notificationApi.getNotificationData(urlHelper.baseUrl(), params.toString(), sid))
    }

    /**
     * Sends a single spec entry of type "col" whose data is [itemId], with max_items -1, mode 1
     * and the NOTIFICATIONS flag. It returns the notifications of all returned resources,
     * flattened into one list in response order.
     */
    override fun fetchNotifications(itemId: Long, sid: String): List<NotificationData> {
        val spec = JsonObject().apply {
            add("spec", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("type", "col")
                    addProperty("max_items", -1)
                    val dataArray = JsonArray()
                    dataArray.add(itemId)
                    add("data",dataArray)
                    addProperty("mode", 1)
                    addProperty("flags", GeoFenceFlags.NOTIFICATIONS.flag())
                })
            })
        }

        // The cast checks only that the value is a List. Element types are checked as each element
        // is read in the loop below.
        val remoteResources = unwrapResult(notificationApi.updateDataFlags(itemId ,urlHelper.baseUrl(), spec.toString(), sid)) as List<ResourceData>

        // A resource whose notifications is null adds nothing, so no resources gives an empty
        // list.
        return mutableListOf<NotificationData>().apply {
            remoteResources.forEach { data ->
                data.notifications?.let { addAll(it) }
            }
        }
    }

    override fun updateNotification(notificationData: NotificationData, lang: String, timezone: Int, sid: String) {

        // buildCreateParams has no callMode of its own, so it is added here before the request is
        // sent.
        val params = buildCreateParams(notificationData, lang, timezone).apply {
            addProperty("callMode", "create")
        }

        unwrapResult(notificationApi.updateNotification(urlHelper.baseUrl(), params.toString(), sid))
    }

    /**
     * Sends only the identifying fields and "e" as 1 or 0. The rest of the notification is not
     * resent.
     */
    override fun setNotificationEnabled(notificationData: NotificationData, enabled: Boolean, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", notificationData.resourceId)
            addProperty("id", notificationData.id)
            addProperty("callMode", "enable")
            addProperty("e", if(enabled) 1 else 0)
        }

        unwrapResult(notificationApi.updateNotification(urlHelper.baseUrl(), params.toString(), sid))
    }

    /**
     * Returns a map from each requested message id to its mapped messages. A failed batch entry
     * maps to an empty list. A null or empty result list gives an empty map.
     */
    override fun fetchMessages(itemId: Long, timeZone: Long, messageIds: List<Int>, fromTime: Long, lastTime: Long, count: Int, sid: String): Map<Int, List<NotificationMessageData>> {

        //Create batch params
        val batchRequest = BatchRequest()

        messageIds.forEach {
            // One batch call per entry in messageIds, each loading the messages of that id that
            // came after lastTime (the last synced message's), up to the newest.
            batchRequest.add("messages/load_last", buildMessageLoadParams(it.toLong(), lastTime + 1, Int.MAX_VALUE.toLong(), count), LastMessagesParser())
        }

        //Make request
        val batchResultList = unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchRequest, sid))

        //Process result
        val result = mutableMapOf<Int, List<NotificationMessageData>>()

        batchResultList.results?.let {

            if(!it.isEmpty()) {
                // Results are matched to messageIds by index, so this relies on the batch
                // returning one result per id, in the order they were added above.
                messageIds.forEachIndexed { index, messageId ->
                    val list = if(it[index].isSuccess)
                        // The value of a successful entry was produced by the LastMessagesParser
                        // registered for that position.
                        it[index].value as List<NotificationMessage>
                    else
                        emptyList<NotificationMessage>()

                    // The message times are adjusted by timeZone inside the mapper.
                    result[messageId] = NotificationMessageMapper.mapMessages(list, timeZone)
                }
            }
        }

        return result
    }


    /**
     * Turns one messages/load_last reply into a Result. If ErrorParser finds an error, that error
     * is returned. Otherwise it returns a list, which is empty when "count" or "messages" is
     * missing.
     */
    private class LastMessagesParser : JsonResponseParser<List<NotificationMessage>>() {
        override fun parse(json: JsonElement?): Result<List<NotificationMessage>> {
            val error = ErrorParser.parseError(json)
            if(error != null) {
                return Result(error)
            }

            val result = mutableListOf<NotificationMessage>()

            // Reached only after the error check. The reply must then be a JSON object.
            val dataObject = json!!.asJsonObject

            if (dataObject.has("count") && dataObject.has("messages")) {
                //The messages array may contain elements that are not JsonObject, those are skipped
                val messagesArray = dataObject.get("messages").asJsonArray

                messagesArray.forEach {
                    if (it.isJsonObject && it.asJsonObject.has("p")) {
                        // Each message is read from the object under its "p" key, not from the
                        // array element itself.
                        result.add(gson.fromJson(it.asJsonObject.get("p").asJsonObject, NotificationMessage::class.java))
                    }
                }
            }


            return Result(result)
        }

    }

    /**
     * Called from fetchMessages with lastTime 1000 and count 50, this gives timeFrom 1001,
     * lastTime 2147483647, and lastCount and loadCount both 50. flags is a fixed value and
     * flagsMask is Integer.MAX_VALUE.
     */
    private fun buildMessageLoadParams(itemId: Long, fromTime: Long, lastTime: Long, count: Int): JsonObject {
        return JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("timeFrom", fromTime)
            addProperty("lastTime", lastTime)
            addProperty("lastCount", count)
            addProperty("flags", 0x1140000)
            addProperty("flagsMask", Integer.MAX_VALUE)
            addProperty("loadCount", count)
        }
    }

    /**
     * Adds resourceId to the Bravaro list inside the JSON string stored in p.apps of each
     * mobile_apps action. For example, apps "{\"Bravaro\":[5]}" with resourceId 9 becomes
     * "{\"Bravaro\":[5,9]}". Gson's asJsonObject returns the same object, so the elements of
     * oldAction are changed in place, and the returned array holds those same objects.
     */
    override fun attachActions(oldAction: JsonArray, resourceId: Long): JsonArray {
        val resultActions = JsonArray()

        oldAction.forEach {
            var processedAction = it

            if (it.isJsonObject) {
                val jsonAction = it.asJsonObject

                if (jsonAction.has("t")
                        && jsonAction.get("t").asString == "mobile_apps"
                        && jsonAction.has("p")
                        && jsonAction.get("p").asJsonObject.has("apps")) {


                    val p = jsonAction.get("p").asJsonObject

                    // apps is a JSON document stored as a string, which is why it is parsed again
                    // below.
                    val appsJsonRaw = jsonAction.get("p").asJsonObject.get("apps").asString

                    val appsJson = JsonParser().parse(appsJsonRaw)
                    // If apps parses to something other than an object, the action is left
                    // unchanged.
                    if (appsJson is JsonObject) {

                        if (appsJson.has("Bravaro")) {
                            // Bravaro must be a JSON array, or asJsonArray throws.
                            val bravaroFieldValue = appsJson.get("Bravaro").asJsonArray

                            // resourceId is added to the Bravaro array only once, so calling this
                            // again on the same actions adds no duplicate.
                            if (!bravaroFieldValue.contains(JsonPrimitive(resourceId))) {
                                bravaroFieldValue.add(resourceId)
                            }

                            p.remove("apps")

                            // The rebuilt apps string holds only the Bravaro key. Any other keys in
                            // the parsed object are not carried over.
                            val getEntity = JsonObject().apply {
                                add("Bravaro", bravaroFieldValue)
                            }

                            p.addProperty("apps", getEntity.toString())

                            // An existing store_msg value is kept. Only a missing one is set to
                            // "1".
                            if (!p.has("store_msg")) {
                                p.addProperty("store_msg", "1")
                            }

                            // p is the same object that was already edited. Removing it and adding
                            // it again puts "p" last in the action's key order.
                            jsonAction.remove("p")
                            jsonAction.add("p", p)

                            processedAction = jsonAction
                        }
                    }
                }

            }

            // Actions that are not mobile_apps objects, or whose apps lacks a Bravaro key, pass
            // through unchanged. Output order matches input order.
            resultActions.add(processedAction)
        }

        return resultActions
    }


    /**
     * With no id, it returns an empty MobileAppData and sends no request. Otherwise it sends
     * itemId (the app's userId), id and callMode "delete", and maps the reply.
     */
    override fun registerMobileApp(mobileApp: MobileAppData, sid: String): MobileAppData {
        if (mobileApp.id == null)
            return MobileAppData()

        val params = JsonObject().apply {
            addProperty("itemId", mobileApp.userId)
            addProperty("id", mobileApp.id)
            addProperty("callMode", "delete")
        }

        return NotificationMapper.toMobileApp(unwrapResult(notificationApi.updateMobileApp(urlHelper.baseUrl(), params.toString(), sid)))
    }

    /**
     * Only itemId, id and callMode are sent. The notification is identified by its resourceId and
     * id.
     */
    override fun deleteNotification(notificationData: NotificationData, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", notificationData.resourceId)
            addProperty("id", notificationData.id)
            addProperty("callMode", "delete")
        }

        unwrapResult(notificationApi.updateNotification(urlHelper.baseUrl(), params.toString(), sid))
    }

    /**
     * "as" holds the app and push details, and "cp" holds the user details. uh is included only
     * when urlHash is not null. A null id sends id 0 with callMode "create". Any other id sends
     * that id with callMode "update". The reply is mapped back to a MobileAppData.
     */
    override fun saveMobileApp(mobileApp: MobileAppData, sid: String): MobileAppData {
        val params = JsonObject().apply {
            addProperty("n", mobileApp.name)
            addProperty("uid", mobileApp.registrationId)

            val as_ = JsonObject().apply {
                addProperty("appid", mobileApp.appId)
                addProperty("type", mobileApp.pushType)
                addProperty("device", mobileApp.device)
            }
            add("as", as_)

            val cp = JsonObject().apply {
                addProperty("un", mobileApp.userName)
                addProperty("ui", mobileApp.userId)

                mobileApp.urlHash?.let {
                    addProperty("uh", it.toInt())
                }
            }
            add("cp",cp)
            addProperty("itemId", mobileApp.userId)

            if (mobileApp.id == null) {
                addProperty("id", 0)
                addProperty("callMode", "create")
            } else {
                addProperty("id",  mobileApp.id)
                addProperty("callMode", "update")
            }
        }

        return NotificationMapper.toMobileApp(unwrapResult(notificationApi.updateMobileApp(urlHelper.baseUrl(), params.toString(), sid)))
    }

    /**
     * Takes the name, text, activation time, units, trigger and actions from data, and timezone
     * and lang from the caller. Every other time, schedule, count and flag field is set to 0. mmtd
     * and cp are fixed at 3600.
     */
    private fun buildCreateParams(data: NotificationData, lang: String, timezone: Int): JsonObject {
        val date = 0

        return JsonObject().apply {
            addProperty("itemId", data.resourceId)
            addProperty("id", data.id)
            addProperty("n", data.name)
            addProperty("txt", data.text)
            addProperty("ta", data.activationTime)
            addProperty("td", date)
            addProperty("tz", timezone)
            addProperty("la", lang)
            addProperty("ma", date)
            add("sch", JsonObject().apply {
                addProperty("f1", date)
                addProperty("f2", date)
                addProperty("t1", date)
                addProperty("t2", date)
                addProperty("m", date)
                addProperty("y", date)
                addProperty("w", date)
            })
            add("ctrl_sch", JsonObject().apply {
                addProperty("f1", date)
                addProperty("f2", date)
                addProperty("t1", date)
                addProperty("t2", date)
                addProperty("m", date)
                addProperty("y", date)
                addProperty("w", date)
            })
            add("un", JsonArray().apply {
                data.itemsIds.forEach {
                    add(it)
                }
            })
            add("trg", JsonObject().apply {
                addProperty("t", data.controlType)
                add("p", data.controlParameters)
            })
            add("act", data.actions)
            addProperty("fl", date)
            addProperty("mast", date)
            addProperty("mpst", date)
            addProperty("cdt", date)
            addProperty("mmtd", 3600)
            addProperty("cp", 3600)
        }
    }

    /**
     * Unlike buildCreateParams, every field beyond identity, name, units, trigger and actions is
     * copied from the template, so the existing schedules, limits and flags are resent unchanged.
     */
    private fun buildUpdateParams(detailed: NotificationTemplateDetailed, data: NotificationData): JsonObject {
        return JsonObject().apply {
            addProperty("itemId", data.resourceId)
            addProperty("id", data.id)
            addProperty("n", data.name)

            add("un", JsonArray().apply {
                data.itemsIds.forEach {
                    add(it)
                }
            })

            add("trg", JsonObject().apply {
                addProperty("t", data.controlType)
                add("p", data.controlParameters)
            })

            add("act", data.actions)
            addProperty("txt", detailed.text)
            addProperty("ta", detailed.activationTime)
            addProperty("td", detailed.deactivationTime)
            addProperty("tz", detailed.timezone)
            addProperty("la", detailed.language)
            addProperty("ma", detailed.maxAlarmCount)
            add("sch", detailed.timeLimitation)
            add("ctrl_sch", detailed.maxAlarmCountInterval)
            addProperty("fl", detailed.flags)
            addProperty("mast", detailed.minDurationAlertState)
            addProperty("mpst", detailed.minDurationPreviousState)
            addProperty("cdt", detailed.timeOfAlarm)
            addProperty("mmtd", detailed.maxTimeBetween)
            addProperty("cp", detailed.periodOfControl)
        }
    }

    /**
     * first() throws NoSuchElementException if no template comes back for notificationData.id. The
     * template is loaded by itemId, while the update is sent with notificationData.resourceId as
     * its itemId.
     */
    override fun createNotification(itemId: Long, resourceId: Long, notificationData: NotificationData, sid: String) {
        //Notification template
        val template = loadTemplates(itemId, listOf(notificationData.id), sid).first()
        val templateActions = template.actions
        val notificationActions = notificationData.actions

        val registerEventId = ActionType.REGISTER_EVENT_FOR_UNIT.code()

        // The register-event check is a substring search on the serialized actions. If the
        // notification has the event and the template lacks it, the event is added. In the reverse
        // case it is removed. If both have it or neither does, nothing changes. The helpers'
        // return values are unused, so the change reaches template.actions only if they modify
        // that array in place.
        if ((notificationActions.toString().contains(registerEventId)
                        && !templateActions.toString().contains(registerEventId))) {
            ActionsHelper.addRegisterEvent(templateActions)
        } else if (!notificationActions.toString().contains(registerEventId)
                && templateActions.toString().contains(registerEventId)) {
            ActionsHelper.removeRegisterEvent(templateActions)
        }

        // This overwrites the caller's notificationData.actions with the template's actions after
        // resourceId is attached.
        notificationData.actions = attachActions(template.actions, resourceId)
        val params = buildUpdateParams(template, notificationData).apply {
            addProperty("callMode", "update")
        }

        unwrapResult(notificationApi.updateNotification(urlHelper.baseUrl(), params.toString(), sid))
    }

    /**
     * Builds one params object with callMode "delete" per notification. It passes them to
     * notificationApi.updateNotifications and executes the returned value through batchApi.
     * batchRequest holds the base URL, not a BatchRequest.
     */
    override fun saveNotifications(notificationData: List<NotificationData>, sid: String) {
        val batchRequest = urlHelper.baseUrl()

        val params = notificationData.map {
            JsonObject().apply {
                addProperty("itemId", it.resourceId)
                addProperty("id", it.id)
                addProperty("callMode", "delete")
            }
        }

        unwrapResult(batchApi.execute(batchRequest, notificationApi.updateNotifications(params), sid))
    }

    /**
     * Changes the passed template before sending it. Its actions get resourceId attached, and its
     * resourceId becomes itemId.
     */
    override fun updateTemplate(itemId: Long, resourceId: Long, notificationData: NotificationTemplateDetailed, sid: String) {
        notificationData.actions = attachActions(notificationData.actions, resourceId)
        notificationData.resourceId = itemId

        // The NotificationData is mapped from the template just changed above, so the request's
        // itemId is the itemId argument.
        val params = buildUpdateParams(notificationData, NotificationMapper.toNotificationData(notificationData)).apply {
            addProperty("callMode", "update")
        }

        // A failed update is printed, then rethrown to the caller.
        try {
            unwrapResult(notificationApi.updateNotification(urlHelper.baseUrl(), params.toString(), sid))
        }
        catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Same request as loadTemplates, which createNotification also uses.
     */
    override fun fetchTemplates(itemId: Long, notificationIds: List<Long>, sid: String): List<NotificationTemplateDetailed> {
        return loadTemplates(itemId, notificationIds, sid)
    }

}
