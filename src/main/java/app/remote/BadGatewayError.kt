/*
 * Exception raised for HTTP 502, with a fixed status text.
 */
package app.remote

class BadGatewayError: ServerHttpError(502, "502 Bad Gateway") {
    companion object
}
