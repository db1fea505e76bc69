package app.usecase

import app.batch.BatchRemote
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal
import app.units2.UnitStore
import com.jalberix.bravaro.domain.entities.Parameter

/**
 * The parameters of the given units' last messages, by parameter name (one entry a name); each
 * unit's data is asked of the server first and kept in the unit store.
 */
class LastParametersUseCase(
    private val unitRepository: UnitRepository,
    private val batchRemote: BatchRemote,
    private val itemLocal: UnitStore,
    private val sessionLocal: SessionLocal
) : UseCase<Map<String, Parameter>>() {
    private var unitIds: List<Long> = emptyList()

    fun setUnitIds(ids: List<Long>) = apply { unitIds = ids }

    override suspend fun run(): Either<ApiError, Map<String, Parameter>> {
        unitIds.forEach { itemLocal.updateCounters(batchRemote.loadUnitFlags(it, sessionLocal.accountId(), sessionLocal.sid())) }
        return right(unitRepository.getUnitParameters(unitIds, true).flatten()
            .mapNotNull { p -> p.name?.let { it to p } }.toMap())
    }
}
