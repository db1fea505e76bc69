package batch

import app.remote.Result

interface BatchApi {
    /** Sends all calls of request as one core/batch call to the server at url. */
    fun execute(url: String, request: BatchRequest, sid: String): Result<BatchResponse>
}
