/*
 * Exception with a private integer code and public reason; message stays null.
 */
package app.result

class ReasonException(private val code: Int, val reason: String) : Exception()
