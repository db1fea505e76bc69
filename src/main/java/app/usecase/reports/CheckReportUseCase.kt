package app.usecase.reports

import app.data.ReportRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Whether no report is being built any more, so the last one can be read.
 */
class CheckReportUseCase(
    private val reportRepository: ReportRepository
) : UseCase<Boolean>() {

    override suspend fun run(): Either<ApiError, Boolean> = right(reportRepository.isReportReady)
}
