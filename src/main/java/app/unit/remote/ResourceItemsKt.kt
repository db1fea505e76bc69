/*
 * Reads the parts of a resource's JSON (report templates, drivers, geofences and geofence groups)
 * and maps notification and report template models to data models. The private entries helper
 * takes the object under a key, whose values are keyed by id, and keeps only the values that are
 * JSON objects. Each reader gives null when the data is null or has nothing under the key. Report
 * templates and drivers are built by Gson, while geofences and groups are read field by field with
 * defaults for the optional fields.
 */
package app.unit.remote

import app.bravaro.parse.getObject
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.remote.drivers.DriverRemoteData
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFenceRect
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.reports.ReportTemplateModel
import com.google.gson.JsonArray

/** The values of the object under key (`{"<id>": {...}}`), or null when the key is missing. */
private fun JsonObject?.entries(key: String): List<JsonObject>? =
    this?.getObject(key)?.entrySet()?.map { it.value }?.filter { it.isJsonObject }?.map { it.asJsonObject }

/** The report templates of a resource (`rep`). */
fun Gson.reportTemplates(data: JsonObject?): List<ReportTemplateModel>? =
    data.entries("rep")?.map { fromJson(it, ReportTemplateModel::class.java) }

/** The drivers of a resource (`drvrs`). */
fun Gson.driverData(data: JsonObject?): List<DriverRemoteData>? {
    // The resource's own id, stamped on every driver so each one knows its owner; a missing id
    // gives 0.
    val resourceId = data?.get("id")?.asLong ?: 0L
    // apply runs after Gson has built the driver, so it replaces whatever Gson set in resourceId.
    return data.entries("drvrs")?.map { fromJson(it, DriverRemoteData::class.java).apply { this.resourceId = resourceId } }
}

/** The geofences of a resource (`zl`: id, n, d, t, icon, b{min_x,min_y,max_x,max_y,cen_x,cen_y}). */
fun JsonObject?.geoFences(resId: Long?): List<GeoFence>? = entries("zl")?.map { zone ->
    GeoFence(
        id = zone.get("id").asLong,
        resourceId = resId ?: 0L,
        name = zone.get("n")?.asString ?: "",
        icon = zone.get("icon")?.takeUnless { it.isJsonNull }?.asString ?: "",
        description = zone.get("d")?.asString ?: "",
        type = zone.get("t")?.asInt ?: 0,
        bound = zone.getObject("b")?.let { b ->
            GeoFenceRect(
                minX = b.get("min_x").asDouble,
                minY = b.get("min_y").asDouble,
                maxX = b.get("max_x").asDouble,
                maxY = b.get("max_y").asDouble,
                centerX = b.get("cen_x").asDouble,
                centerY = b.get("cen_y").asDouble
            )
        }
    )
}

/** The geofence groups of a resource (`zg`: id, n, d, zns). */
fun JsonObject?.geoFencesGroups(resId: Long?): List<GeoFencesGroup>? = entries("zg")?.map { group ->
    GeoFencesGroup(
        id = group.get("id").asLong,
        resourceId = resId ?: 0L,
        name = group.get("n")?.asString ?: "",
        description = group.get("d")?.asString ?: "",
        geoFences = group.get("zns")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong } ?: emptyList()
    )
}

/**
 * A null name becomes "", null units become an empty id list and null actions an empty JsonArray.
 * A missing trigger leaves both the control type and the control parameters null.
 */
fun List<NotificationTemplate>.toNotificationDataList(): List<NotificationData> = map {
    NotificationData(
        resourceId = it.resourceId,
        id = it.id,
        name = it.name ?: "",
        text = it.text,
        activationTime = it.activationTime,
        itemsIds = it.units ?: emptyList(),
        controlType = it.trigger?.type,
        controlParameters = it.trigger?.parameters,
        actions = it.actions ?: JsonArray()
    )
}

/** The report templates of the resource resourceId. */
fun List<ReportTemplateModel>.toReportTemplatesDataList(resourceId: Long): List<ReportTemplateData> = map {
    // The resource id comes from the caller, not the model, so every template in the list gets the
    // same one; a null name becomes "".
    ReportTemplateData(id = it.id, resourceId = resourceId, name = it.name ?: "", type = it.type)
}
