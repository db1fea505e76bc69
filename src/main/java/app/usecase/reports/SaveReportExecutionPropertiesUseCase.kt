/*
 * Stores the properties of a report run in local report storage so that the last run can be read
 * back. invoke has to come before execution.
 */
package app.usecase.reports

import app.error.ApiError
import app.reports.ReportsLocal
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain

/**
 * Keeps the template, item and orientation of a report run:
 * `saveReportExecutionProperties(properties).execute()`.
 */
class SaveReportExecutionPropertiesUseCase(
    private val reportsLocal: ReportsLocal
) : UseCase<Unit>() {
    /**
     * Stays null until invoke is called, and run then writes null.
     */
    private var properties: ReportExecutionPropertiesDomain? = null

    /**
     * Returns this same instance, so the last invoke before execution decides what is stored.
     */
    operator fun invoke(properties: ReportExecutionPropertiesDomain): SaveReportExecutionPropertiesUseCase {
        this.properties = properties
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        reportsLocal.reportProperties = properties
        return right(Unit)
    }
}
