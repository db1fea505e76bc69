/*
 * Converts an API Result into its value, or throws ApiException2 when the Result carries an error.
 * Known error codes get a fixed English message that ignores the server's text; any other code
 * keeps the server's code and message. unwrapValue serves calls whose success value may be null
 * and hands every error case to unwrapResult.
 */
package app.remote

import app.api.ApiException2

open class BravaroResultMapper {

    /** As unwrapResult, but a successful Result may hold null. */
    protected fun <T> unwrapValue(result: Result<T>): T? = if (result.error == null) result.value else unwrapResult(result)

    /**
     * On success the value is forced non-null, so a successful Result holding null throws
     * NullPointerException here; use unwrapValue for such calls.
     */
    protected fun <T> unwrapResult(result: Result<T>): T = with(result) {
        if (error == null) return value!!

        // For example, code 1 gives ApiException2(1, "Invalid session") whatever reason the server
        // sent, while an unlisted code such as 42 gives ApiException2(42, reason).
        throw when (error.code) {
            14 -> ApiException2(14, "Billing error")
            1 -> ApiException2(1, "Invalid session")
            2 -> ApiException2(2, "Invalid service name")
            3 -> ApiException2(3, "Invalid result")
            4 -> ApiException2(4, "Invalid input")
            5 -> ApiException2(5, "Error performing request")
            6 -> ApiException2(6, "Unknown error")
            7 -> ApiException2(7, "Access denied")
            8 -> ApiException2(8, "Invalid user name or password")
            9 -> ApiException2(9, "Authorization server is unavailable")
            10 -> ApiException2(10, "Reached limit of concurrent requests")
            11 -> ApiException2(11, "Password reset error")
            1001 -> ApiException2(1001, "No messages for selected interval")
            1002 -> ApiException2(
                1002,
                "Item with such unique property already exists or item cannot be created according to billing restrictions"
            )
            1003 -> ApiException2(1003, "Only one request is allowed at the moment")
            1004 -> ApiException2(1004, "Limit of messages has been exceeded")
            1005 -> ApiException2(1005, "Execution time has exceeded the limit")
            1006 -> ApiException2(
                1006,
                "Exceeding the limit of attempts to enter a two-factor authorization code"
            )
            1011 -> ApiException2(1011, "Your IP has changed or session has expired")
            2014 -> ApiException2(
                2014,
                "Selected user is a creator for some system objects, thus this user cannot be bound to a new account"
            )
            2015 -> ApiException2(
                2015,
                "Sensor deleting is forbidden because of using in another sensor or advanced properties of the unit"
            )
            else -> ApiException2(error.code, error.message)
        }
    }
}
