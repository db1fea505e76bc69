/*
 * invoke packs its arguments into Params and makes a new instance that holds them. run passes each
 * field, in order, to HistoryRepository.getUnitEvents and wraps the returned list as a success.
 */
package app.usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.UnitEvent
import repository.HistoryRepository

/**
 * One day of a unit's events (trips, parkings, speedings, fuel events, totals):
 * `loadHistoryEvents(unitId, dayOffset, speedingMode, speedLimit, speedingMinDuration, reload).execute { }`.
 */
class LoadHistoryEvents(
    private val historyRepository: HistoryRepository,
    private val params: Params? = null
) : UseCase<List<UnitEvent>>() {

    /**
     * The three speeding values may be null; they reach the repository as given, and nothing fills
     * them in.
     */
    data class Params(
        val unitId: Long,
        val dayOffset: Int,
        val speedingMode: Int?,
        val speedLimit: Int?,
        val speedingMinDuration: Int?,
        val reload: Boolean
    )

    /**
     * reload is false when the caller leaves it out.
     */
    operator fun invoke(
        unitId: Long,
        dayOffset: Int,
        speedingMode: Int?,
        speedLimit: Int?,
        speedingMinDuration: Int?,
        reload: Boolean = false
    ): LoadHistoryEvents = LoadHistoryEvents(
        historyRepository,
        Params(unitId, dayOffset, speedingMode, speedLimit, speedingMinDuration, reload)
    )

    override suspend fun run(): Either<ApiError, List<UnitEvent>> {
        /**
         * The default instance, which has no Params, gives an empty list without asking the
         * repository.
         */
        val params = params ?: return right(emptyList())
        return right(
            historyRepository.getUnitEvents(
                params.unitId,
                params.dayOffset,
                params.speedingMode,
                params.speedLimit,
                params.speedingMinDuration,
                params.reload
            )
        )
    }
}
