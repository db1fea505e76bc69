/*
 * Builds and synchronously executes OkHttp requests for GET, DELETE, form POST, JSON POST and
 * redirect lookups. Every method adds the token as the Authorization header when one is given, and
 * get, postForm and postJson also send "cache-control: no-cache". QueryParams collects key and
 * value pairs and renders them either as a query string, via toString, or as a form body. Each
 * method returns the raw Response without checking its status, so the caller must close it.
 */
package app.remote

import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder

/**
 * client serves every call except get and postForm with a long timeout; getRedirectLocation
 * builds its own client.
 */
class RemoteHttpClient(private val client: OkHttpClient,
                       private val clientWithLongTimeOut: OkHttpClient) {
    fun get(url: String, params: QueryParams? = null, token: String? = null, longTimeout: Boolean = false): Response {
        val request = Request.Builder().apply {
            // All parameters go into the URL, as getByQuery sends them
            if (params != null) {
                url(url + params)
            } else {
                url(url)
            }
            tag(null)

            token?.let {
                addHeader("cache-control", "no-cache")
                addHeader("Authorization", it)
            }
        }.build()

        // The long-timeout client is chosen per call; the request itself is the same either way.
        return (if (longTimeout) clientWithLongTimeOut else client)
            .newCall(request)
            .execute()
    }

    fun delete(url: String, token: String? = null): Response {
        val request = Request.Builder().apply {
            url(url)
            delete()
            token?.let { addHeader("Authorization", it) }
        }.build()

        return client
            .newCall(request)
            .execute()
    }

    fun getByQuery(url: String, params: QueryParams? = null, token: String? = null): Response {
        // A null params adds nothing, so the URL is used as given.
        val requestUrl = url + (params ?: "")
        val request =  Request.Builder().apply {
            url(requestUrl)
            token?.let { addHeader("Authorization", it) }
        }.build()

        return client
            .newCall(request)
            .execute()
    }

    fun postForm(url: String,
                 params: QueryParams? = null,
                 token: String? = null,
                 useLongTimeout: Boolean = false): Response {
        val request = Request.Builder()
            .apply {
                // "svc" goes into the URL, the remaining parameters into the form body
                if (params != null) {
                    // removeParam must run before toRequestBody on the next line, since it takes
                    // "svc" out of params; with svc=a and token=b the URL gets "?svc=a" and the
                    // body carries only token=b.
                    url(url + params.removeParam("svc"))
                } else {
                    url(url)
                }
                // Without params an empty body is still posted.
                post(params?.toRequestBody() ?: ByteArray(0).toRequestBody(null, 0, 0))
                token?.let {
                    addHeader("cache-control", "no-cache")
                    addHeader("Authorization", it)
                }
            }
            .build()
        val okHttpClient = if (useLongTimeout) clientWithLongTimeOut else client
        return okHttpClient.newCall(request).execute()
    }

    fun postJson(url: String,
                 json: JsonObject?,
                 token: String?): Response {

        // A null json is rendered by Kotlin's toString as the text "null", and the body is built
        // without a media type.
        val requestBody = json.toString().toRequestBody()
        val request = Request.Builder().apply {
            url(url)
            post(requestBody)
            token?.let {
                addHeader("cache-control", "no-cache")
                addHeader("Authorization", it)
            }
        }.build()

        return client
            .newCall(request)
            .execute()
    }

    @Throws(IOException::class)
    fun getRedirectLocation(url: String,
                            params: QueryParams? = null,
                            token: String? = null): String {
        // A fresh client that does not follow redirects, so the 3xx response itself is returned
        // and its Location header can be read.
        val redirectClient = OkHttpClient().newBuilder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
        val requestUrl = url + (params ?: "")
        val request = Request.Builder().apply {
            url(requestUrl)
            token?.let { addHeader("Authorization", it) }
        }.build()

        // use closes the response, and a missing Location header gives an empty string.
        return redirectClient
            .newCall(request)
            .execute()
            .use { it.header("Location") ?: "" }
    }

    /**
     * Keeps pairs in insertion order and allows duplicate keys; values are URL-encoded only when
     * addParam is asked to do so, and keys never are.
     */
    class QueryParams {
        private val params = ArrayList<Pair<String, String>>()

        private fun String.encodeValue(): String {
            return URLEncoder.encode(this, "UTF-8")
        }

        private fun Pair<String, String>.formatPair(): String = "${first}=${second}"

        // Moves the first parameter with the given key out of this set into a new one
        fun removeParam(key: String): QueryParams {
            // Only the first pair with that key is moved, and if the key is absent an empty
            // QueryParams is returned, which renders as "".
            val toRemove = params.find { it.first == key }
            return toRemove?.let {
                QueryParams().apply {
                    addParam(it.first, it.second)
                    this@QueryParams.params.remove(toRemove)
                }
            } ?: QueryParams()
        }

        fun addParam(key: String, value: String, encode: Boolean = false) {
            // Encoding uses UTF-8 form encoding, so a value such as "a b" becomes "a+b".
            params.add(Pair(key, if (encode) value.encodeValue() else value))
        }

        fun toRequestBody(): RequestBody {
            return FormBody.Builder().apply {
                params.forEach {
                    add(it.first, it.second)
                }
            }.build()
        }

        override fun toString(): String {
            var result = ""
            // The first pair is prefixed with "?" and the rest with "&", so (a,1),(b,2) renders
            // "?a=1&b=2".
            params.forEachIndexed { index, stringStringPair ->
                val startChar = if (index == 0) "?" else "&"
                result += startChar + stringStringPair.formatPair()
            }

            return result
        }
    }
}
