package app.usecase.reports

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData

/**
 * The report templates of the session's resources with their bindings; empty before any are
 * loaded.
 */
class GetTemplatesUseCase(
    private val sessionLocal: SessionLocal
) : UseCase<List<ReportTemplateData>>() {

    override suspend fun run(): Either<ApiError, List<ReportTemplateData>> =
        right(sessionLocal.reportTemplates.orEmpty())
}
