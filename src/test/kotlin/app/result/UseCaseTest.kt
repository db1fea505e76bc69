/*
 * Checks UseCase in two ways. The first is how executeUseCase2 maps thrown exceptions to
 * Either.Left error kinds and which of them reach analytics. The second is that execute runs its
 * work off the looper thread and answers on the main thread. A tracker that only collects events
 * records what the error path logs.
 */
package app.result

import app.api.ApiException2
import app.data.AnalyticsTracker
import app.error.ApiError
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import android.os.Looper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Robolectric: the coroutines' Android parts must not load android classes outside a sandbox. */
@RunWith(RobolectricTestRunner::class)
class UseCaseTest {

    private val logged = mutableListOf<AnalyticsEvent>()

    private val tracker = object : AnalyticsTracker {
        override fun logEvent(event: AnalyticsEvent) { logged += event }
        override fun setLogin(login: String) {}
        override fun clear() {}
    }

    private inner class Failing : UseCase<Unit>(tracker) {
        /**
         * The block throws at once, so the first emission of the flow is the mapped error; the
         * result is typed Any only for comparison.
         */
        fun errorFor(e: Exception): Any = runBlocking { executeUseCase2 { throw e }.first() }
    }

    @Test
    fun errorCodesBecomeApiErrorKindsAndOnlyUnexpectedCodesAreLogged() {
        val useCase = Failing()
        fun kindOf(code: Int) = useCase.errorFor(ApiException2(code, "text"))

        // Codes 4 and 8 become NetworkError and are not logged; 1001, 7 and 1011 are logged in
        // that order as error_api events whose value is the code.
        assertEquals(Either.Left(ApiError.NetworkError), kindOf(4))
        assertEquals(Either.Left(ApiError.NetworkError), kindOf(8))
        assertEquals(Either.Left(ApiError.SessionExpired), kindOf(1001))
        assertEquals(Either.Left(ApiError.AccessDenied), kindOf(7))
        assertEquals(Either.Left(ApiError.Generic), kindOf(1011))
        assertEquals(Either.Left(ApiError.Reason("why")), useCase.errorFor(ReasonException(3, "why")))
        assertEquals(Either.Left(ApiError.Message), useCase.errorFor(MessageException()))
        // An exception that is none of ApiException2, ReasonException or MessageException becomes
        // Unknown.
        assertEquals(Either.Left(ApiError.Unknown), useCase.errorFor(IllegalStateException()))

        assertEquals(listOf("1001", "7", "1011"), logged.map { it.value })
        assertEquals("error_api", logged.first().name)
    }

    @Test
    fun executeRunsInTheBackgroundAndDeliversOnTheMainThread() {
        var result: Either<ApiError, Int>? = null
        var onMain = false
        object : UseCase<Int>() {
            /**
             * Returns -1 on any thread with a Looper and 5 otherwise, so Right(5) shows that run
             * did not execute on the test's looper thread.
             */
            override suspend fun run(): Either<ApiError, Int> = right(Looper.myLooper()?.let { -1 } ?: 5)
        }.execute {
            result = it
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
        // Polls for up to five seconds, draining the main looper every 10 ms so the posted
        // callback can run.
        val deadline = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(Either.Right(5), result)
        assertTrue(onMain)
    }
}
