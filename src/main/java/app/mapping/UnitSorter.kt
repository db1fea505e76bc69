package app.mapping

import app.model.GroupModel
import app.model.UnitModel
import app.result.NaturalOrderComparator

/** Orders units and groups by name in natural order ("a2" before "a10"). */
object UnitSorter {
    private val byName = NaturalOrderComparator()

    fun sorted(units: List<UnitModel>): List<UnitModel> = units.sortedWith(compareBy(byName) { it.name })

    fun finish(groups: List<GroupModel>): List<GroupModel> = groups.sortedWith(compareBy(byName) { it.name })
}
