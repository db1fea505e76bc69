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
            group.toGroupInfo().apply {
                this.units.addAll(units.map { (unit, state) -> unit.toUnitModel(state) })
            }
        }
}
