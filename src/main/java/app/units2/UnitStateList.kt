/*
 * Wraps the nullable list of unit states returned by RemoteApi.fetchUnitStates.
 */
package app.units2

import com.jalberix.bravaro.data.model.item.UnitState

class UnitStateList constructor(
    val unitStates: List<UnitState>?
)
