/*
 * Builds one ResourceData per element of a batch response array. Each element is a wrapper: its
 * "d" object carries the resource id, "mu", "uacl" and nested report, notification, geofence and
 * driver data, and its "i" is passed to the geofence readers. Remote extension helpers parse each
 * section into model lists. The final constructor call maps those lists to data lists.
 */
package app.bravaro.parse

import app.geofence2.toGeoFencesDataList
import app.geofence2.toGeoFencesGroupDataList
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import app.unit.remote.driverData
import app.unit.remote.geoFences
import app.unit.remote.geoFencesGroups
import app.unit.remote.reportTemplates
import app.unit.remote.toNotificationDataList
import app.unit.remote.toReportTemplatesDataList
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.remote.drivers.DriverRemoteData
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.reports.ReportTemplateModel
import driver.toDriverDataList
import api.parseTemplates

/**
 * Parses a batch response into one [ResourceData] per resource.
 */

class ResourceDataParser(
    gson: Gson,
    private val resourceId: Long
) : JsonResponseParser<List<ResourceData>>(gson) {

    /**
     * Returns a [Result] with one [ResourceData] per element of the response array,
     * or the parsed error.
     */

    override fun parse(j: JsonElement?): Result<List<ResourceData>> {
        // This local Gson shadows the constructor's, so every helper below runs with default
        // settings rather than the injected instance.
        val gson = Gson()

        ErrorParser.parseError(j)?.let { return Result(it) }

        val dataList = mutableListOf<ResourceData>()

        // All collections are created inside the loop, so nothing carries over from one resource
        // to the next; an empty array gives a successful empty list.
        for (item in j!!.asJsonArray) {
            // Collections for local state
            val muPerGroup = mutableMapOf<Long, Int>()
            val mauPerGroup = mutableMapOf<Long, Long>()
            val reportTemplates = mutableListOf<ReportTemplateModel>()
            val notifications = mutableListOf<NotificationTemplate>()
            val geoFences = mutableListOf<GeoFence>()
            val geoFencesGroup = mutableListOf<GeoFencesGroup>()
            val drivers = mutableListOf<DriverRemoteData>()

            // Root JSON object
            val rootObj = item.asJsonObject

            // Resource data object (d)
            val dataObj: JsonObject? = rootObj.mapIfPresent("d") { it.asJsonObject }

            // Core identifiers
            val groupId: Long = dataObj?.mapIfPresent("id") { it.asLong } ?: 0L
            // Each map holds exactly one entry keyed by groupId. A missing "d", "id", "mu" or
            // "uacl" falls back to 0. Example: d = {"id": 5, "mu": 3} gives mu {5=3} and uacl
            // {5=0}.
            muPerGroup[groupId] = dataObj?.mapIfPresent("mu") { it.asInt } ?: 0
            mauPerGroup[groupId] = dataObj?.mapIfPresent("uacl") { it.asLong } ?: 0L

            // Templates (reports)
            gson.reportTemplates(dataObj)?.also {
                // The helper is called with dataObj even when it is null, and a null return adds
                // nothing.
                reportTemplates.addAll(it)
            }

            // Geofences
            rootObj.mapIfPresent("i") { it.asLong }.let { currentResId ->
                dataObj.geoFences(currentResId)?.also { geoFences.addAll(it) }
            }

            // Geofence groups
            rootObj.mapIfPresent("i") { it.asLong }.let { currentResId ->
                dataObj.geoFencesGroups(currentResId)?.also {
                    // Both geofence readers take the wrapper's "i", which is null when absent.
                    geoFencesGroup.addAll(it)
                }
            }

            gson.driverData(dataObj)?.also { drivers.addAll(it) }

            // Notifications
            val parsedNotifications =
                parseTemplates(gson, dataObj, resourceId)

            // Every element is parsed with the constructor's resourceId, not with its own groupId.
            parsedNotifications?.let { notifications.addAll(it) }

            // Build final ResourceData
            dataList += ResourceData(
                id = groupId,
                mu = muPerGroup,
                uacl = mauPerGroup,
                notificationData = notifications
                    .toNotificationDataList()
                    .toMutableList(),
                reportData = reportTemplates
                    .toReportTemplatesDataList(groupId)
                    .toMutableList(),
                geoFenceData = geoFences
                    .toGeoFencesDataList()
                    .toMutableList(),
                geoFenceGroupData = geoFencesGroup
                    .toGeoFencesGroupDataList()
                    .toMutableList(),
                driversData = drivers
                    .toDriverDataList()
                    .toMutableList()
            )
        }

        return Result(dataList)
    }
}
