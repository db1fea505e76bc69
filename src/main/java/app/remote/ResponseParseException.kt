/*
 * Signals a response that could not be parsed, optionally wrapping the cause.
 */
package app.remote

class ResponseParseException(message: String = "Can't parse response", exception: Exception? = null)
    : Exception(message, exception)
