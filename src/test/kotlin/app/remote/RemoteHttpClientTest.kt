/*
 * Checks RemoteHttpClient's request shapes and ApiCaller's status mapping against a JDK HttpServer
 * started before each test. The server records the raw query and body of the last request. It
 * replies with an empty JSON object whose status comes from the last path segment when that
 * segment is a number. postForm must keep svc in the URL and move the other params into the form
 * body, while get must put all of them in the query.
 */
package app.remote

import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import java.net.InetSocketAddress

class RemoteHttpClientTest {

    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Written on the server's handler thread and read after the client call has returned.
     */
    private var seenQuery: String? = null
    private var seenBody: String? = null
    private val client = RemoteHttpClient(OkHttpClient(), OkHttpClient())

    /** Throws for any status the way the clients do after a call. */
    private class StatusCaller : ApiCaller() {
        fun fail(response: okhttp3.Response): Nothing = throwForResponse(response)
    }

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            seenQuery = exchange.requestURI.rawQuery
            seenBody = exchange.requestBody.readBytes().decodeToString()
            // A path such as /status/404 gives 404, while /bravaro/ajax.html has no numeric last
            // segment and gets 200.
            val status = exchange.requestURI.path.substringAfterLast('/').toIntOrNull() ?: 200
            val body = "{}".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() = server.stop(0)

    private fun ajaxParams(encode: Boolean) = RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/search_items")
        addParam("params", "{\"a\":1}", encode)
        addParam("sid", "s1")
    }

    @Test
    fun postFormPutsSvcInTheUrlAndTheRestInTheFormWhileGetSendsAllInTheUrl() {
        // Responses are closed because their bodies are never read.
        client.postForm("$base/bravaro/ajax.html", ajaxParams(encode = false)).close()
        assertEquals("svc=core/search_items", seenQuery)
        assertEquals("params=%7B%22a%22%3A1%7D&sid=s1", seenBody)

        client.get("$base/bravaro/ajax.html", ajaxParams(encode = true)).close()
        assertEquals("svc=core/search_items&params=%7B%22a%22%3A1%7D&sid=s1", seenQuery)
        assertEquals("", seenBody)
    }

    @Test
    fun httpStatusesBecomeTheirErrors() {
        val caller = StatusCaller()
        fun thrownFor(status: Int): Exception =
            try { caller.fail(client.get("$base/status/$status")) } catch (e: Exception) { e }

        // Each status must map to exactly this class. 418 and 507 have no specific class and fall
        // to the generic client and server errors, and 200 still throws the base
        // HttpStatusException.
        val exact = mapOf(
            400 to BadRequestError::class, 401 to UnauthorizedError::class, 403 to ForbiddenError::class,
            404 to NotFoundError::class, 500 to InternalServerError::class, 502 to BadGatewayError::class,
            503 to ServiceUnavailableError::class, 504 to GatewayTimeoutError::class,
            418 to ClientHttpError::class, 507 to ServerHttpError::class, 200 to HttpStatusException::class
        )
        exact.forEach { (status, kind) -> assertSame("status $status", kind.java, thrownFor(status).javaClass) }
    }
}
