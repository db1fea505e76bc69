package com.jalberix.bravaro.local.composite

import com.jalberix.bravaro.local.group.GroupEntity

/**
 * A stored group with its stored units (the group keeps its unit ids in GroupEntity.unitIds).
 */
data class GroupWithUnits(
    val group: GroupEntity,
    val units: List<UnitWithPosition>
)
