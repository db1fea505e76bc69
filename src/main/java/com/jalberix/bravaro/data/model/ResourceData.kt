package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData

/**
 * A resource with the measure (mu) and access level (uacl) by resource id, and its notifications,
 * report templates, geofences, geofence groups and drivers.
 */
class ResourceData(
    val id: Long,
    val mu: Map<Long, Int>,
    val uacl: Map<Long, Long>,
    notificationData: MutableList<NotificationData>,
    reportData: MutableList<ReportTemplateData>,
    geoFenceData: MutableList<GeoFenceData>,
    geoFenceGroupData: MutableList<GeoFencesGroupData>,
    driversData: MutableList<DriverData>
) {
    val notifications: MutableList<NotificationData> = notificationData
    val reportTemplates: MutableList<ReportTemplateData> = reportData
    val geoFences: MutableList<GeoFenceData>? = geoFenceData
    val geoFencesGroups: MutableList<GeoFencesGroupData>? = geoFenceGroupData
    val drivers: MutableList<DriverData> = driversData
}
