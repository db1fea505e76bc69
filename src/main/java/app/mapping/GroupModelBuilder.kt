package app.mapping

import app.mapper.toGroupInfo
import app.mapper.toUnitModel
import app.model.GroupModel
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.UnitState

/** Builds the groups list's rows: each group with the units it holds, in their states. */
object GroupModelBuilder {
    fun build(groupedUnits: Map<Group, Map<AppUnit, UnitState>>): List<GroupModel> =
        groupedUnits.map { (group, units) ->
            val models = units.map { (unit, state) -> unit.toUnitModel(state) }
            group.toGroupInfo(canEdit = models.any { it.hasCommands }).apply { this.units.addAll(models) }
        }
}
