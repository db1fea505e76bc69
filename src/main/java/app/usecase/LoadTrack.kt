/*
 * invoke packs the unit id and the time range into a Triple on a new instance. run passes them to
 * getUnitPositions with an empty first argument and wraps the returned list.
 */
package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.Position

/**
 * A unit's message positions between from and to (seconds): `loadTrack(unitId, from, to).execute { }`.
 */
class LoadTrack(
    private val unitRepository: UnitRepository,
    private val request: Triple<Long, Long, Long>? = null
) : UseCase<List<Position>>() {

    operator fun invoke(unitId: Long, from: Long, to: Long): LoadTrack = LoadTrack(unitRepository, Triple(unitId, from, to))

    override suspend fun run(): Either<ApiError, List<Position>> {
        // With no request, as on the default instance, run gives an empty list.
        val (unitId, from, to) = request ?: return right(emptyList())
        return right(unitRepository.getUnitPositions("", unitId, from, to))
    }
}
