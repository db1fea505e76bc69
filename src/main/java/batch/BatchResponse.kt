package batch

import app.remote.Result

/**
 * The parsed answers of a batch, one per call and in the order of the calls.
 */
class BatchResponse(
    private val request: BatchRequest,
    val results: List<Result<*>>?
) {
    /** The answer of the first call made to svc, or null when the batch has none. */
    fun getResult(svc: String): Result<*>? =
        request.entries.indexOfFirst { it.svc == svc }.let { results?.getOrNull(it) }

    /** The answer of the call added under key, or null when the batch has none. */
    operator fun get(key: String): Result<*>? =
        request.entries.indexOfFirst { it.key == key }.let { results?.getOrNull(it) }
}
