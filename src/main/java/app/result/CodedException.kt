/*
 * Open exception holding an integer code; both arguments have defaults.
 */
package app.result

open class CodedException(val code: Int = 0, message: String = "") : Exception(message)
