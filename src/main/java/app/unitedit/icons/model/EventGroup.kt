package app.unitedit.icons.model

import com.jalberix.bravaro.domain.entities.UnitIconsModel

/** The icon screen's state: its title, the unit's current icon and the icon library. */
data class EventGroup(
    val title: String,
    val iconUrl: String,
    val unitIcons: UnitIconsModel?,
)
