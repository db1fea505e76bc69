package app.session

/**
 * Thrown when the session needed for a request (account token, sign-in) cannot be had.
 */
class SessionException(message: String = "") : Exception(message)
