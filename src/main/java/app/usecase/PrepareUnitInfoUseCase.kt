package app.usecase

import app.batch.BatchRemote
import app.data.AppPreferences
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import app.session.SessionLocal
import app.units2.UnitStore
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import com.jalberix.bravaro.domain.entities.UnitState

/**
 * What the unit info tab shows: the unit, its last state, the info sections as the user set them
 * up and the unit's hardware name. `prepareUnitInfo.withParams(unitId, force).execute { }`; the unit's
 * own data (sensors, last message parameters, trailers) is asked of the server first and kept in the
 * unit store, then the unit is read from there (force changes nothing). NoData when the unit is not known.
 */
class PrepareUnitInfoUseCase(
    private val unitRepository: UnitRepository,
    private val sessionRepository: AppPreferences,
    private val batchRemote: BatchRemote,
    private val itemLocal: UnitStore,
    private val sessionLocal: SessionLocal
) : UseCase<PrepareUnitInfoUseCase.UnitInfo>() {

    data class UnitInfo(
        val unit: AppUnit,
        val unitState: UnitState?,
        val bralaVia: MutableList<InfoSectionItem>,
        val unitHardware: String?
    )

    private var unitId: Long? = null
    private var force = false

    fun withParams(unitId: Long, force: Boolean): PrepareUnitInfoUseCase {
        this.unitId = unitId
        this.force = force
        return this
    }

    override suspend fun run(): Either<ApiError, UnitInfo> {
        val id = unitId ?: return left(ApiError.NoData)
        // Offline the unit is shown as the store has it.
        runCatching { itemLocal.updateCounters(batchRemote.loadUnitFlags(id, sessionLocal.accountId(), sessionLocal.sid())) }
        val unit = unitRepository.getUnit(id) ?: return left(ApiError.NoData)
        return right(
            UnitInfo(
                unit = unit,
                unitState = unitRepository.getUnitState(id),
                bralaVia = sessionRepository.infoSectionItems.toMutableList(),
                unitHardware = unit.hardwareName
            )
        )
    }
}
