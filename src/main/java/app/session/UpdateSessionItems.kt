package app.session

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.units2.RemoteApi
import app.units2.UnitStore
import items.CounterType

/**
 * Reloads the session's items; force (or the first load) reloads them from the store. The
 * account's units and groups, the units' data flags and their states are then asked of the server
 * (core/search_items, core/update_data_flags, events/check_updates) and kept in the unit store.
 */
class UpdateSessionItems(
    private val preferences: AppPreferences,
    private val sessionLocal: SessionLocal,
    private val itemRemote: RemoteApi,
    private val itemLocal: UnitStore,
) : UseCase<Unit>() {

    private var force = false
    private var initial = false

    operator fun invoke(force: Boolean, initial: Boolean = false): UpdateSessionItems {
        this.force = force
        this.initial = initial
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        if (force || initial) preferences.reloadData() else preferences.refresh()
        val sid = sessionLocal.sid()
        val units = itemRemote.getUnits(sid)
        itemLocal.updateUnits(units, itemLocal.getUnitIds() - units.map { it.id }.toSet())
        itemLocal.setGroups(itemRemote.getGroups(sid), emptyList())
        @Suppress("UNCHECKED_CAST")
        itemLocal.updateCounters(itemRemote.fetchCountersForUnits(units.map { it.id }, false, sid) as Map<CounterType, List<Any>>)
        itemLocal.setUnitStates(itemRemote.fetchUnitStates(sessionLocal.language, sessionLocal.getMeasure(), sid).unitStates.orEmpty())
        return right(Unit)
    }
}
