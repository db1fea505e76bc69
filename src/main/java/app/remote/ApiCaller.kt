/*
 * Gives subclasses shared helpers for turning HTTP and parsing failures into this package's
 * exception types. Callers run request code inside executeSafely, which logs any Exception and
 * rethrows it after mapException converts Gson parse errors into ResponseParseException. Inside
 * that block, throwForResponse turns a non-successful OkHttp response into a status-specific
 * exception, which executeSafely then passes on unchanged.
 */
package app.remote

import android.util.Log
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import okhttp3.Response

open class ApiCaller {

    protected fun mapException(e: Exception): Exception {
        return when(e) {
            is JsonParseException,
            is JsonSyntaxException -> ResponseParseException()
            else -> e
        }
    }

    protected fun throwForResponse(response: Response) : Nothing {
        val code = response.code
        val errorMessage = response.message
        // The code and message are read before closing, so the response's resources are released
        // even though the method always throws.
        response.close()

        // Listed statuses get their own classes; for example 429 becomes ClientHttpError(429,
        // server message), 507 becomes ServerHttpError, and 302 falls through to a plain
        // HttpStatusException.
        throw when (code) {
            400 -> BadRequestError()
            401 -> UnauthorizedError()
            403 -> ForbiddenError()
            404 -> NotFoundError()
            500 -> InternalServerError()
            502 -> BadGatewayError()
            503 -> ServiceUnavailableError()
            504 -> GatewayTimeoutError()
            in 400..499 -> ClientHttpError(
                code,
                errorMessage
            )
            in 500..599 -> ServerHttpError(
                code,
                errorMessage
            )
            else -> HttpStatusException(code, errorMessage)
        }
    }

    protected fun <T> executeSafely(block: () -> T): T {
        try {
            return block()
        } catch (e: Exception) {
            Log.e("WITH_TRY", "Unexpected exception was catch in executeSafely block", e)
            throw mapException(e)
        }
    }
}
