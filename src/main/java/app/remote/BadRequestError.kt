/*
 * Exception raised for HTTP 400, with a fixed status text.
 */
package app.remote

class BadRequestError : ClientHttpError(400, "400 Bad Request") {
    companion object
}
