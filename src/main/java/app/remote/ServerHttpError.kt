/*
 * Base type for 5xx status exceptions, carrying the code and message.
 */
package app.remote

open class ServerHttpError(code: Int, message: String) : HttpStatusException(code, message)
