package app.unit.remote

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.position.toPositionData
import com.jalberix.bravaro.data.model.CommandData
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitPropertyData
import app.bravaro.parse.readLong
import app.bravaro.parse.readString
import com.jalberix.bravaro.remote.item.ProfileType
import items.CounterType
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import com.jalberix.bravaro.domain.entities.Item
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.NotificationTemplate
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.MobileAppModel

/**
 * Maps the server's answers on items, positions, sensors, notifications and the mobile app to
 * data models.
 */
object NotificationMapper {

    /** The mobile app as registered on the server: its push settings and its user's properties. */
    fun toMobileApp(model: MobileAppModel): MobileAppData = MobileAppData(
        id = model.id,
        userId = model.customProperty?.userId,
        name = model.name,
        registrationId = model.registrationId,
        appId = model.appSettings?.appId,
        pushType = model.appSettings?.pushType,
        device = model.appSettings?.device,
        userName = model.customProperty?.userName,
        urlHash = model.customProperty?.urlHash
    )

    /** A notification as its full server record gives it. */
    fun toNotificationData(template: NotificationTemplateDetailed): NotificationData = NotificationData(
        resourceId = template.resourceId,
        id = template.id,
        name = template.name ?: "",
        text = template.text,
        activationTime = template.activationTime,
        itemsIds = template.units ?: emptyList(),
        controlType = template.trigger?.get("t")?.asString,
        controlParameters = template.trigger?.get("p"),
        actions = template.actions
    )

    /** A stored message as the app shows it; item is its unit, whose name goes with it. */
    fun toMessage(data: NotificationMessageData, item: Item): NotificationMessage = NotificationMessage(
        text = data.text,
        notificationName = data.notificationName,
        time = data.time,
        latitude = data.latitude,
        longitude = data.longitude,
        serverHash = data.serverHash,
        userId = data.userId,
        userName = item.name,
        unitId = data.unitId
    )

    /** A received message as it is stored, with its unit. */
    fun toMessageData(message: NotificationMessage): NotificationMessageData = NotificationMessageData(
        unitId = message.unitId,
        time = message.time,
        text = message.text,
        notificationName = message.notificationName,
        latitude = message.latitude,
        longitude = message.longitude,
        userId = message.userId,
        serverHash = message.serverHash
    )

    /** The app's notification as the server's record of the resource accountId: actions are {t, p} entries. */
    fun toNotificationData(template: NotificationTemplate, accountId: Long): NotificationData = NotificationData(
        resourceId = accountId,
        id = template.id,
        name = template.name ?: "",
        text = template.text,
        activationTime = null,
        itemsIds = template.items.map { it.id },
        controlType = template.controlType,
        controlParameters = Gson().toJsonTree(template.controlParameters),
        actions = JsonArray().apply {
            template.actions.forEach { add(JsonObject().apply { addProperty("t", it); add("p", JsonObject()) }) }
        }
    )

    fun toNotificationDataList(templates: List<NotificationTemplate>, accountId: Long): List<NotificationData> =
        templates.map { toNotificationData(it, accountId) }

    /** The server's notification as the app's, in the user's measure system; its items are set by the caller. */
    fun toTemplateModel(data: NotificationData, measure: Int): NotificationTemplate = NotificationTemplate(
        id = data.id,
        name = data.name,
        text = data.text,
        flags = 0L,
        items = emptyList(),
        actions = data.actions.mapNotNull { it.takeIf { it.isJsonObject }?.asJsonObject?.get("t")?.asString },
        controlType = data.controlType.orEmpty(),
        userMeasureSistem = measure.toLong(),
        controlParameters = data.controlParameters?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
            ?.associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() }
            .orEmpty()
    )

    /** The resources that an item search found: their ids, with no notifications, templates, geofences or drivers yet. */
    fun toResources(items: List<com.jalberix.bravaro.remote.model.Item>): List<ResourceData> = items.mapNotNull { item ->
        item.id?.let { ResourceData(it, emptyMap(), emptyMap(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf()) }
    }

    /** The units that an item search found: id, name, icon, position, icon rotation, the user's access, the last message's time, and the commands, sensors and last parameters when asked for. */
    fun toUnits(items: List<com.jalberix.bravaro.remote.model.Item>): List<UnitData> =
        items.mapNotNull { item ->
            item.id?.let { id ->
                val messageTime = item.lastMessage?.let { readLong(it, "t") }
                // A position without its own time is the last message's, as the events give it.
                val position = toPosition(item.position)?.let { if (it.time == 0L && messageTime != null) it.copy(time = messageTime) else it }
                UnitData(id, name = item.name, iconUrl = item.iconUrl, position = position, property = toProperty(item.properties),
                    userAccessLevel = item.userAccessLevel, messageTime = messageTime,
                    commands = item.commands?.map { CommandData(it.name.orEmpty(), it.type, it.linkType, it.param, it.accessLevel) },
                    sensors = item.sensors?.values?.map { toSensor(it, id) },
                    parameters = item.parameters?.entrySet()?.map { (name, p) ->
                        val v = p.asJsonObject["v"]
                        ParameterData(name, if (v.isJsonPrimitive) v.asString else v.toString(), p.asJsonObject["at"]?.asLong)
                    })
            }
        }

    /** The app's own unit properties among the unit's custom ones: the icon rotation (img_rot). */
    fun toProperty(properties: JsonObject?): UnitPropertyData? =
        properties?.readString("img_rot")?.let { UnitPropertyData(imageRotation = it.toIntOrNull()) }

    /** The unit groups that an item search found, by id, name and units. */
    fun toGroups(items: List<com.jalberix.bravaro.remote.model.Item>): List<GroupData> =
        items.mapNotNull { item -> item.id?.let { GroupData(it, item.name.orEmpty(), "", item.unitIds.orEmpty()) } }

    /** core/update_data_flags items by kind: units as UnitData, groups as GroupData, the rest as they came. */
    fun toDataMap(counters: Map<CounterType, List<*>>): Map<CounterType, List<*>> = counters.mapValues { (type, list) ->
        val items = list.filterIsInstance<com.jalberix.bravaro.remote.model.Item>()
        when {
            items.size != list.size -> list
            type == CounterType.AVL_UNIT -> toUnits(items)
            type == CounterType.AVL_UNIT_GROUP -> toGroups(items)
            else -> list
        }
    }

    /** A loaded message's position; null when the message has none. */
    fun toPosition(position: com.jalberix.bravaro.remote.model.Position?): PositionData? = position?.toPositionData()

    fun toSensor(sensor: com.jalberix.bravaro.remote.model.Sensor, unitId: Long): SensorData = SensorData(
        unitId = unitId,
        sensorId = sensor.id ?: 0L,
        name = sensor.name,
        type = sensor.type,
        description = sensor.description,
        metrics = sensor.metrics,
        sensorFlags = sensor.flags,
        parameter = sensor.parameter,
        configuration = sensor.configuration,
        creationTime = sensor.creationTime
    )

    fun toProfileTypes(types: List<ProfileType>): List<ProfileTypeLibraryItemData> =
        types.map { ProfileTypeLibraryItemData(it.id, it.name, it.value) }

    /** The notifications of a resource as the server lists them. */
    fun toNotifications(templates: List<com.jalberix.bravaro.remote.model.NotificationTemplate>): List<NotificationData> =
        templates.map { t ->
            NotificationData(
                resourceId = t.resourceId,
                id = t.id,
                name = t.name ?: "",
                text = t.text,
                activationTime = t.activationTime,
                itemsIds = t.units ?: emptyList(),
                controlType = t.trigger?.type,
                controlParameters = t.trigger?.parameters,
                actions = t.actions ?: JsonArray()
            )
        }
}
