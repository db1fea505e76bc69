/*
 * Gives back the report the repository kept from its last build, so a screen can show it again
 * without building it anew.
 */
package app.usecase.reports

import app.data.ReportRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.reports.ReportResult

/**
 * The last built report; NoData when there is none.
 */
class GetReportUseCase(
    private val reportRepository: ReportRepository
) : UseCase<ReportResult>() {

    /**
     * lastReport is read once, and a null falls through the elvis to the error side.
     */
    override suspend fun run(): Either<ApiError, ReportResult> =
        reportRepository.lastReport?.let { right(it) } ?: left(ApiError.NoData)
}
