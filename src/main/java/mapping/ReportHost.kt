package mapping

import app.model.UnitItem
import com.jalberix.bravaro.domain.entities.Item

/**
 * Maps the units and groups of a notification between the flow's list items and the template.
 */
object ReportHost {

    fun toTemplateItems(items: List<UnitItem>): List<Item> =
        items.map { Item(it.id, it.name, it.iconUrl ?: "", it.isGroup, it.unitIds) }

    fun toFlowItems(items: List<Item>): List<UnitItem> =
        items.map { UnitItem(it.id, it.name, it.iconUrl, it.isGroup, it.unitIds) }
}
