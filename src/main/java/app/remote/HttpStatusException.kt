/*
 * Base exception for HTTP status failures, holding the numeric status and message.
 */
package app.remote

open class HttpStatusException(private val statusCode: Int, message: String) : Exception(message)
