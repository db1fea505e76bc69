package app.usecase.reports

import app.error.ApiError
import app.reports.ReportsLocal
import app.result.Either
import app.result.UseCase
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain
import kotlinx.coroutines.flow.Flow

/**
 * The template, item and orientation of the last report run, or null before the first run.
 */
class GetReportExecutionPropertiesUseCase(
    private val reportsLocal: ReportsLocal
) : UseCase<ReportExecutionPropertiesDomain?>() {

    fun observe(): Flow<Either<ApiError, ReportExecutionPropertiesDomain?>> =
        executeUseCase2 { reportsLocal.reportProperties }
}
