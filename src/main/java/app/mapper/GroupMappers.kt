package app.mapper

import app.model.UnitItem
import com.jalberix.bravaro.domain.entities.Group

/** A group as a picker item: its units go with it. */
fun Group.map(): UnitItem = UnitItem(id = id, name = name, iconUrl = icon, isGroup = true, unitIds = unitIds)
