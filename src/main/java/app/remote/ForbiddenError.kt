/*
 * Exception raised for HTTP 403, with a fixed status text.
 */
package app.remote

class ForbiddenError : ClientHttpError(403, "403 Forbidden") {
    companion object
}
