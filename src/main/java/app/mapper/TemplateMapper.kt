/*
 * Converts report templates between stored data, dialog models and domain templates by translating
 * between dialog item types and the server's item class strings, with itemType as the inverse of
 * itemClass.
 */
package app.mapper

import app.dialogs.ItemType
import app.dialogs.TemplateModel
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.domain.entities.reports.Template

/**
 * Report templates between the session's data and the screens. A template of an item class the
 * screens can't report on is left out.
 */
object TemplateMapper {

    fun toModel(template: TemplateModel): Template = Template(
        id = template.id,
        resourceId = template.resourceId,
        name = template.name,
        type = itemClass(template.itemType)
    )

    fun toModels(templates: List<ReportTemplateData>): List<TemplateModel> = templates.mapNotNull { it.toModel() }

    /**
     * Each item type has its own class string, so the mapping is one-to-one and itemType can
     * reverse it.
     */
    fun itemClass(type: ItemType): String = when (type) {
        ItemType.UNITS -> "avl_unit"
        ItemType.GROUPS -> "avl_unit_group"
        ItemType.GEOFENCES -> "avl_geozone"
        ItemType.GEOFENCES_GROUPS -> "avl_geozones_group"
    }

    /**
     * Searches every ItemType for a matching class; an unknown or null class gives null.
     */
    fun itemType(itemClass: String?): ItemType? = ItemType.values().firstOrNull { itemClass(it) == itemClass }
}

/**
 * A null item type here is what makes toModels drop templates of unknown classes.
 */
fun ReportTemplateData.toModel(): TemplateModel? = TemplateMapper.itemType(type)?.let { itemType ->
    TemplateModel(
        id = id,
        itemType = itemType,
        name = name,
        resourceId = resourceId,
        unitBindings = bindings?.units,
        groupsBindings = bindings?.groups,
        unitsByGroupBindings = bindings?.unitsByGroup,
        geoFencesBindings = bindings?.geoFences,
        geoFencesGroupBindings = bindings?.geoFencesGroups
    )
}
