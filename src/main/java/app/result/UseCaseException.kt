/*
 * Declares a plain Exception subclass whose message defaults to the empty string.
 */
package app.result

class UseCaseException(message: String = "") : Exception(message)
