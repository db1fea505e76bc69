/*
 * Builds reports end to end through the use cases and ReportsRepositoryImpl, backed by the
 * signed-in ReportSession, a local report store and an EventManager. Results arrive through
 * callbacks on the main thread, so each result is captured in a local variable and read back
 * through awaitMain. One test checks the produced PDF, the ready event and that the report becomes
 * the last one kept. The other checks that an unknown template leaves no report.
 */
package app.reports

import app.error.ApiError
import app.event.EventManager
import app.event.EventType
import app.result.Either
import app.usecase.reports.CheckReportUseCase
import app.usecase.reports.GenerateReportUseCase
import app.usecase.reports.GetReportUseCase
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import com.jalberix.bravaro.domain.entities.reports.Template
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import report.remote.ReportRemoteClient

@RunWith(RobolectricTestRunner::class)
class GenerateReportTest {
    private val env = ReportSession()
    private val events = EventManager()
    private val repository = ReportsRepositoryImpl(ReportRemoteClient(env.http), ReportsLocalStore(env.context), env.session, events)
    // 2026-12-15 00:00 to 23:59:59 at the account's UTC-3
    private val from = 1797303600000L
    /**
     * The span from from to to is 86,399,999 ms, one day less one millisecond.
     */
    private val to = 1797389999999L

    @After
    fun stop() = env.stop()

    /**
     * Runs generation for the given template and item, with unit name Truck 01 and portrait layout
     * over the fixed span, then waits for the callback.
     */
    private fun generate(template: Template, itemId: Long): Either<ApiError, ReportResult> {
        var result: Either<ApiError, ReportResult>? = null
        GenerateReportUseCase(repository)(itemId, null, "Truck 01", template, from, to, "portrait").execute { result = it }
        return awaitMain { result }
    }

    @Test
    fun aUnitReportIsBuiltAsAPdfFileAndKeptAsTheLastReport() {
        var ready = 0
        events.subscribe(EventType.REPORT_READY) { ready++ }
        val report = (generate(Template(1, 401, "Trips", "avl_unit"), 201) as Either.Right).r

        val file = File(report.filePath)
        assertEquals("Trips - Truck 01.pdf", file.name)
        // ISO-8859-1 maps each byte to one char, so the first four chars are the file's first four
        // bytes.
        assertEquals("%PDF", file.readText(Charsets.ISO_8859_1).take(4))
        assertEquals(file.length(), report.size)
        // takeIf turns a zero count into null so awaitMain keeps waiting; the value 1 means the
        // event came exactly once.
        assertTrue(awaitMain { ready.takeIf { it > 0 } } == 1)

        var check: Either<ApiError, Boolean>? = null
        CheckReportUseCase(repository).execute { check = it }
        assertEquals(Either.Right(true), awaitMain { check })
        var last: Either<ApiError, ReportResult>? = null
        GetReportUseCase(repository).execute { last = it }
        assertEquals(Either.Right(report), awaitMain { last })
    }

    @Test
    fun aTemplateTheServerDoesNotKnowGivesAnErrorAndNoReport() {
        // Template id 99 is not served, so generation fails with NetworkError, and
        // GetReportUseCase then finds no kept report and gives NoData.
        assertEquals(Either.Left(ApiError.NetworkError), generate(Template(99, 401, "Gone", "avl_unit"), 201))
        var last: Either<ApiError, ReportResult>? = null
        GetReportUseCase(repository).execute { last = it }
        assertEquals(Either.Left(ApiError.NoData), awaitMain { last })
    }
}
