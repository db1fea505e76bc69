/*
 * invoke makes a new instance for the unit id. run asks the report repository for that unit's
 * settings and turns a null answer into NoData.
 */
package app.usecase

import app.data.ReportRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings

/**
 * A unit's report settings (speeding mode, limit, least duration): `getReportsSettings(unitId).execute { }`.
 * NoData when the server gives none.
 */
class GetReportsSettings(
    private val reportRepository: ReportRepository,
    private val unitId: Long? = null
) : UseCase<ReportsSettings>() {

    operator fun invoke(unitId: Long): GetReportsSettings = GetReportsSettings(reportRepository, unitId)

    override suspend fun run(): Either<ApiError, ReportsSettings> {
        // The default instance, built without an id, gives NoData without asking the repository.
        val id = unitId ?: return left(ApiError.NoData)
        return reportRepository.getReportsSettings(id)?.let { right(it) } ?: left(ApiError.NoData)
    }
}
