/*
 * Declares the batched server calls of monitoring: writing custom properties, loading a unit's
 * flags, changing monitored units and groups, loading the data a login needs, and binding report
 * templates. Every one of its six methods takes the sid as a parameter. Three of them return
 * results keyed by CounterType.
 */
package app.batch

import com.jalberix.bravaro.data.model.DataToUpdatePostLogin
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import items.CounterType

/**
 * The batched monitoring calls: custom properties, a unit's data, the monitored units and groups,
 * what a login loads, and the report templates' bindings.
 */
interface BatchRemote {

    fun updateProperties(itemId: Long, properties: Map<String, String>, sid: String)

    fun loadUnitFlags(unitId: Long, accId: Long?, sid: String): Map<CounterType, List<Any>>

    /**
     * Takes the units and groups to add and remove together with the monitoring mode, and returns
     * results keyed by CounterType.
     */
    fun updateUnitsAndGroups(
        userId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>,
        removeGroups: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        monitoringMode: MonitoringMode,
        sid: String,
        hideDeletedObjectsEnabled: Boolean
    ): Map<CounterType, List<Any>>

    fun loadLoginData(
        itemId: Long, accId: Long, geoFenceGroups: HashMap<Long, List<Long>>, notificationLayerRemovePeriod: Int,
        tzOffset: Int, density: Int, isScrambleKeyEnabled: Boolean, renderFlags: Int, sid: String
    ): DataToUpdatePostLogin

    fun updateMonitoring(
        itemId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        monitoringUnits: List<Long>,
        monitoringMode: MonitoringMode,
        sid: String,
        hideDeletedObjectsEnabled: Boolean
    ): Map<CounterType, List<Any>>

    /**
     * Returns a list of templates.
     */
    fun bindReportTemplates(templates: List<ReportTemplateData>, sid: String): List<ReportTemplateData>
}
