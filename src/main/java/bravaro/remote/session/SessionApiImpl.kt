/*
 * Sends session and token requests to the server and turns each JSON reply into a Result. Each
 * public method builds query params and sends them with the held RemoteHttpClient: postForm for
 * most calls, and get for /avl_evts. It throws via throwForResponse on a non-success HTTP status,
 * then returns either the server error found by ErrorParser or the value. The two login calls
 * share parseSession, which maps the reply object onto a Session. Every body runs inside
 * executeSafely, and the client is the only state the class holds.
 */
package bravaro.remote.session

import app.remote.ApiCaller
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result
import app.bravaro.parse.FeaturesParser
import app.bravaro.parse.UserParser
import app.bravaro.parse.parseJson
import com.google.gson.Gson
import com.jalberix.bravaro.remote.model.Session
import okhttp3.Response
import kotlin.collections.first

/**
 * Implements [SessionApi]: login, logout and access-token calls.
 */
@Suppress("TooManyFunctions")
class SessionApiImpl(
    private val client: RemoteHttpClient
) : ApiCaller(),
    SessionApi {

    /** Builds a [Session] from a login response. */
    private fun parseSession(response: Response): Result<Session> = executeSafely {
        // The body is read and parsed before the isSuccessful check, unlike the token calls, which check
        // isSuccessful first.
        val body = response.body
        // A null body leaves json null, and that null reaches json!! below whenever parseError
        // returns null for it.
        val json = body?.parseJson()

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        // A non-null parsed error becomes the Result instead of a Session, and
        // return@executeSafely leaves the lambda so no field below is read.
        ErrorParser.parseError(json)?.let { return@executeSafely Result(it) }

        // eid, wsdk_version, tm, user and features are required: Gson's get returns null for a
        // missing key, so reading it as a string, long or object throws.
        val obj = json!!.asJsonObject
        val sid = obj.get("eid").asString
        val wsdkVersion = obj.get("wsdk_version").asString
        val startTimestamp = obj.get("tm").asLong

        // Optional fields fall back to "" only when the key is absent; a key present with JSON
        // null yields JsonNull, whose asString throws.
        val lang = if (obj.get("local_version") != null) {
            // The lang value comes from local_version and is stored as localVersion.
            obj.get("local_version").asString
        } else {
            ""
        }

        val gson = Gson()
        val userJson = obj.get("user").asJsonObject
        val user = UserParser.parseUser(gson, userJson)

        val baseUrl = if (obj.get("base_url") != null) {
            obj.get("base_url").asString
        } else {
            ""
        }

        val videoServiceUrl = if (obj.get("video_service_url") != null) {
            obj.get("video_service_url").asString
        } else {
            ""
        }

        val gisGeocode = if (obj.get("gis_geocode") != null) {
            obj.get("gis_geocode").asString
        } else {
            ""
        }

        val gisRender = if (obj.get("gis_render") != null) {
            obj.get("gis_render").asString
        } else {
            ""
        }

        // features is parsed with its own Gson instance, separate from the one used for the user.
        val gsonForFeatures = Gson()
        val features = FeaturesParser.parseFeatures(gsonForFeatures, obj.get("features").asJsonObject)

        val gisSid = if (obj.get("gis_sid") != null) {
            obj.get("gis_sid").asString
        } else {
            ""
        }

        // Keys are renamed on the way in: eid to sessionId, wsdk_version to ajaxVersion, tm to
        // sessionStartTime, video_service_url to videoApiUrl and gis_sid to gisSessionId.
        val session = Session(
            sessionId = sid,
            ajaxVersion = wsdkVersion,
            localVersion = lang,
            sessionStartTime = startTimestamp,
            user = user,
            features = features,
            baseUrl = baseUrl,
            videoApiUrl = videoServiceUrl,
            gisSessionId = gisSid,
            gisGeocode = gisGeocode,
            gisRender = gisRender
        )

        Result(session)
    }

    /**
     * Sends the existing session id, so it needs a session from one of the login calls.
     */
    override fun listTokens(endpoint: String, paramsJson: String, sid: String): Result<String> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "token/list")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, params)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        val body = response.body
        val json = body?.parseJson()
        val error = ErrorParser.parseError(json)

        if (error != null) {
            Result(error)
        } else {
            // The response must be a JSON array, or asJsonArray throws. Only the element returned
            // by first() is read.
            val value = json!!.asJsonArray.first().asJsonObject
            // A token without an h key yields "" rather than a failure, so callers must treat an
            // empty string as no token.
            val token = if (value.has("h")) value.get("h").asString else ""
            Result(token)
        }
    }

    override fun logout(endpoint: String, sid: String): Result<Unit> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/logout&params={}")
            addParam("sid", sid)
        }
        val response = client.postForm(url, params)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        // Only the error is looked for here; no value is read from the body, and success is
        // reported as Unit.
        val error = ErrorParser.parseErrorFromResponse(response)
        if (error != null) {
            Result(error)
        } else {
            Result(Unit)
        }
    }

    /**
     * Unlike listTokens, the reply must be a single JSON object, or asJsonObject throws.
     */
    override fun updateToken(endpoint: String, paramsJson: String, sid: String): Result<String> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "token/update")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, params)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        val body = response.body
        val json = body?.parseJson()
        val error = ErrorParser.parseError(json)

        if (error != null) {
            Result(error)
        } else {
            val obj = json!!.asJsonObject
            // A missing h key gives "", the same fallback listTokens uses.
            val token = if (obj.has("h")) obj.get("h").asString else ""
            Result(token)
        }
    }

    /**
     * No sid is sent; the session id comes back in the reply's eid field.
     */
    override fun loginToken(endpoint: String, paramsJson: String): Result<Session> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "token/login")
            addParam("params", paramsJson)
        }
        // parseSession does its own status check after reading the body, so this method has no
        // separate check.
        parseSession(client.postForm(url, params))
    }

    override fun loginWithAuthHash(endpoint: String, paramsJson: String): Result<Session> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/use_auth_hash")
            addParam("params", paramsJson)
        }
        // The request matches loginToken's except for the svc value, so both produce a Session in
        // the same way.
        parseSession(client.postForm(url, params))
    }

    override fun updateTokenStrict(endpoint: String, paramsJson: String, sid: String): Result<String> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "token/update")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, params)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        val body = response.body
        val json = body?.parseJson()

        // isSuccessful is checked again after the body is read, as the interface promises. Keep this
        // order.
        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        val error = ErrorParser.parseError(json)
        if (error != null) {
            Result(error)
        } else {
            val obj = json!!.asJsonObject
            val token = if (obj.has("h")) obj.get("h").asString else ""
            Result(token)
        }
    }

    override fun loadAvlEvents(endpoint: String, sid: String): Result<Unit> = executeSafely {
        // This call uses a different path from the ajax.html calls and sends only sid, with GET
        // instead of a form post.
        val url = "$endpoint/avl_evts"
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("sid", sid)
        }
        val response = client.get(url, params)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        val error = ErrorParser.parseErrorFromResponse(response)
        if (error != null) {
            Result(error)
        } else {
            Result(Unit)
        }
    }

    /**
     * Sends the same request as updateToken but returns no token, only whether an error was found.
     */
    override fun ackTokenUpdate(endpoint: String, paramsJson: String, sid: String): Result<Unit> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val body = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "token/update")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, body)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        val error = ErrorParser.parseErrorFromResponse(response)
        if (error != null) {
            Result(error)
        } else {
            Result(Unit)
        }
    }
}
