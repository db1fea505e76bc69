/*
 * Exception raised for HTTP 404, with a fixed status text.
 */
package app.remote

class NotFoundError : ClientHttpError(404, "404 Not Found") {
    companion object
}
