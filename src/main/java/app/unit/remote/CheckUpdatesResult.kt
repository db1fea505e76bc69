package app.unit.remote

import com.jalberix.bravaro.remote.model.UnitState

/**
 * The /events/check_updates answer: the state of each unit, by unit id.
 */
class CheckUpdatesResult(val states: Map<Long, UnitState>)
