/*
 * Open exception holding only a message, which defaults to empty.
 */
package app.result

open class MessageException(message: String = "") : Exception(message)
