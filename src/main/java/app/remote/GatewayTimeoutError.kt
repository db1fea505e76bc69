/*
 * Exception raised for HTTP 504, with a fixed status text.
 */
package app.remote

class GatewayTimeoutError : ServerHttpError(504, "504 Gateway Timeout") {
    companion object
}
