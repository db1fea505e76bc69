/*
 * Declares a plain Exception subclass whose message defaults to the empty string.
 */
package app.sdk

class SdkException(message: String = "") : Exception(message)
