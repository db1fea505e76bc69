/*
 * Runs use case work off the main thread and reports an Either of ApiError or result. Callback
 * users override run and call execute, which runs it on an IO scope and hands the outcome to
 * onResult on the Main dispatcher; executeUseCase2 instead wraps a plain block in a flow on IO.
 * Both turn thrown exceptions into a left ApiError through mapException.
 */
package app.result

import app.data.AnalyticsTracker
import app.error.ApiError
import app.sdk.SdkException
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Abstract of base use case
 */
abstract class UseCase<R>(
    private val analyticsRepository: AnalyticsTracker? = null
) {
    private lateinit var job: Job
    private lateinit var workerJob: Deferred<Either<ApiError, R>>
    protected val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Coded exceptions map by code, e.g. 7 logs error_code "7" and gives AccessDenied, while 4 or
     * 8 give NetworkError without logging; uncoded ones fall back to Unknown unless they are
     * message or reason exceptions.
     */
    private fun mapException(e: Exception): ApiError = if (e is CodedException) {
        // Codes 0, 4 and 8 are not reported to analytics
        if (e.code != 0 && e.code != 4 && e.code != 8) {
            analyticsRepository?.logEvent(AnalyticsEvent("error_api", "error_code", e.code.toString()))
        }
        when (e.code) {
            4 -> ApiError.NetworkError
            1001 -> ApiError.SessionExpired
            7 -> ApiError.AccessDenied
            8 -> ApiError.NetworkError
            else -> ApiError.Generic
        }
    } else {
        when (e) {
            is MessageException -> ApiError.Message
            is ReasonException -> ApiError.Reason(e.reason)
            else -> ApiError.Unknown
        }
    }

    /**
     * Generates worker job that executes suspendable background operation
     * and collects output into desired result/error
     * @param onResult output callback
     */
    fun execute(onResult: (Either<ApiError, R>) -> Unit = {}) {
        // Cancels any earlier call still running, so only the latest call's result reaches its
        // callback.
        if (::workerJob.isInitialized && workerJob.isActive) workerJob.cancel()
        if (::job.isInitialized && job.isActive) job.cancel()
        workerJob = scope.async {
            try {
                run()
            } catch (e: Exception) {
                e.printStackTrace()
                left(mapException(e))
            }
        }
        // Awaits the worker on the Main dispatcher so onResult runs there.
        job = scope.launch(Dispatchers.Main) {
            onResult(workerJob.await())
        }
    }

    /**
     * Generates flow that executes suspendable synchronous operation
     * and collects output into [Either] monad
     * @param block background job
     */
    protected fun <R> executeUseCase2(
        block: () -> R
    ): Flow<Either<ApiError, R>> = flow {
        val result: Either<ApiError, R> = try {
            right(block())
        } catch (e: Exception) {
            e.printStackTrace()
            left(mapException(e))
        }
        emit(result)
    }.flowOn(Dispatchers.IO)


    /**
     * The default throws a plain RuntimeException, which execute reports as ApiError.Unknown;
     * subclasses using execute must override it.
     */
    @Throws(IOException::class, SdkException::class, CodedException::class)
    open suspend fun run(): Either<ApiError, R> {
        throw RuntimeException("This method is not supported. Use executeUseCase2() method")
    }
}
