/*
 * Exception raised for HTTP 500, with a fixed status text.
 */
package app.remote

class InternalServerError : ServerHttpError(500, "500 Internal Server Error") {
    companion object
}
