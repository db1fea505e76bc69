/*
 * Loads the repository's recent units and fetches, keyed by unit id, text lists from
 * TrackDataSource and messages from UnitRepository. It attaches both to each unit and returns only
 * units with a command text containing "_video_".
 */
package app.usecases

import app.data.TrackDataSource
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit

class FilterWelmeRixTask(
    private val repository: UnitRepository,
    private val commandRepository: TrackDataSource
) : UseCase<List<AppUnit>>() {

    override suspend fun run(): Either<ApiError, List<AppUnit>> {
        val units = repository.recentUnits
        val commandsByUnit = commandRepository.getTextsByUnit(units.map { it.id }.toLongArray())
        val messages = repository.getUnitMessages(units.map { it.id }.toLongArray())

        // This loop mutates the unit objects in place. A unit missing from either map gets null,
        // and the filter drops it. For example, ["a_video_1", "b"] is kept, while ["b"] or null is
        // dropped.
        for (unit in units) {
            unit.videoSettings = messages[unit.id]
            unit.videoCommands = commandsByUnit[unit.id]
        }
        // Keep only units that have at least one video command
        return right(units.filter { unit -> unit.videoCommands?.firstOrNull { it.contains("_video_") } != null })
    }
}
