package app.usecase.reports

import app.data.ReportRepository
import app.error.ApiError
import app.result.CodedException
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import com.jalberix.bravaro.domain.entities.reports.Template

/**
 * Builds a report of a template for one item over an interval and gives its PDF:
 * `generateReport(itemId, itemResourceId, itemName, template, from, to, orientation).execute { }`.
 * Access denied by the server is Failure; a report with no data is NoData.
 */
class GenerateReportUseCase(
    private val reportRepository: ReportRepository
) : UseCase<ReportResult>() {
    private var itemId = 0L
    private var itemResourceId: Long? = null
    private var itemName = ""
    private var template: Template? = null
    private var from = 0L
    private var to = 0L
    private var orientation = ""

    operator fun invoke(
        itemId: Long,
        itemResourceId: Long?,
        itemName: String,
        template: Template,
        from: Long,
        to: Long,
        orientation: String
    ): GenerateReportUseCase {
        this.itemId = itemId
        this.itemResourceId = itemResourceId
        this.itemName = itemName
        this.template = template
        this.from = from
        this.to = to
        this.orientation = orientation
        return this
    }

    override suspend fun run(): Either<ApiError, ReportResult> = try {
        reportRepository.executeReport(itemId, itemResourceId ?: 0L, itemName, template!!, from, to, orientation)
            ?.let { right(it) } ?: left(ApiError.NoData)
    } catch (e: CodedException) {
        if (e.code != ACCESS_DENIED) throw e
        left(ApiError.Failure)
    }

    private companion object {
        const val ACCESS_DENIED = 7
    }
}
