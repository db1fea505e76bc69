/*
 * Base type for 4xx status exceptions, carrying the code and message.
 */
package app.remote

open class ClientHttpError(code: Int, message: String) : HttpStatusException(code, message)
