/*
 * Track point handed out by the use cases. address is the only var, so it can change after
 * construction.
 */
package app.tracks.usecase

import com.jalberix.bravaro.domain.entities.Position

data class TrackPoint(
    val indexId: Long,
    val unitId: Long,
    val time: Long,
    val position: Position?,
    var address: String?,
    val parameters: Map<String, String>?,
    val sensors: Map<Long, Pair<String, String>>?
)
