package unitcard.viewmodel

import com.jalberix.bravaro.domain.entities.GeoFence

/** The geofences each unit is in, by unit id. */
data class ActionType(val geoFences: Map<Long, List<GeoFence>> = emptyMap())
