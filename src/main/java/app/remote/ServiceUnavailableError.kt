/*
 * Exception raised for HTTP 503, with a fixed status text.
 */
package app.remote

class ServiceUnavailableError : ServerHttpError(503, "503 Service Unavailable") {
    companion object
}
