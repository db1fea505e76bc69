/*
 * Exception raised for HTTP 401, with a fixed status text.
 */
package app.remote

class UnauthorizedError : ClientHttpError(401, "401 Unauthorized") {
    companion object
}
