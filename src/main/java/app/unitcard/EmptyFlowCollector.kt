package app.unitcard

import app.error.ApiError
import kotlinx.coroutines.flow.FlowCollector
import app.result.Either

/**
 * Stateless shared collector; collecting with it just drives the flow to completion.
 */
internal object EmptyFlowCollector : FlowCollector<Either<ApiError, Unit>> {
    override suspend fun emit(value: Either<ApiError, Unit>) {
        // The save result is not used.
    }
}
