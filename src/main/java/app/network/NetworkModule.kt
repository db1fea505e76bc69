/*
 * Builds one HTTP stack and hands it to every remote API implementation. The init block creates a
 * Gson, a default OkHttpClient with 60-second timeouts, a second client with 330-second timeouts,
 * and a RemoteHttpClient wrapping both clients. Each provide method then wraps that single
 * RemoteHttpClient in a new implementation on every call. Both OkHttp clients log full requests
 * and responses through HttpLogger, which drops some header lines and URL-decodes the rest before
 * printing.
 */
package app.network

import app.commands.CommandApi
import app.commands.CommandApiClient
import app.remote.RemoteHttpClient
import app.remote2.RemoteApi
import app.remote2.RemoteApiImpl
import app.video2.VideoFilesApi
import app.video2.VideoRemoteClient
import batch.BatchApi
import batch.BatchApiImpl
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import events.EventsApi
import events.EventsApiImpl
import expiration.ExpirationApi
import expiration.ExpirationApiImpl
import geofence2.GeoFenceService
import geofence2.GeoFenceServiceImpl
import gis.GisApi
import gis.GisApiImpl
import api.ApiService
import api.ApiServiceImpl
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import okhttp3.logging.HttpLoggingInterceptor
import java.lang.reflect.Type
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import remote.BravaroRemoteApi
import remote.BravaroRemoteClient
import report.remote.ReportRemoteApi
import report.remote.ReportRemoteClient
import bravaro.remote.session.SessionApi
import bravaro.remote.session.SessionApiImpl
import userapi.UserApi
import userapi.UserApiImpl

class NetworkModule {

    private val gson: Gson
    private val client: OkHttpClient
    private val longTimeoutClient: OkHttpClient
    private val apiClient: RemoteHttpClient

    /**
     * Order matters here: createApiClient reads client and longTimeoutClient, so both must be
     * assigned first or it would receive them before assignment.
     */
    init {
        gson = createGson()
        client = createHttpClient()
        // Same setup as the default client, except that connect and read timeouts are 330 seconds
        // instead of 60.
        longTimeoutClient = createHttpClient(timeoutSeconds = 330L)
        apiClient = createApiClient()
    }

    private fun createApiClient(): RemoteHttpClient {
        return RemoteHttpClient(
            client,
            longTimeoutClient
        )
    }

    /**
     * Replaces Gson's String handling with parseString, so a String field accepts any JSON value.
     */
    private fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(String::class.java, JsonDeserializer { json, typeOfT, context ->
                    parseString(json, typeOfT, context)
                })
                .create()
    }

    // Non-primitive JSON values are kept as their raw JSON text
    private fun parseString(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): String {
        // A primitive gives its plain value: the number 42 becomes "42", true becomes "true", and
        // a JSON string keeps its content without surrounding quotes.
        return if (json.isJsonPrimitive) {
            json.asString
        } else {
            // For example, the object {"a":1} yields the text {"a":1} with its inner quotes.
            json.toString()
        }
    }

    /**
     * Each call creates a separate builder, so the two clients keep their own connection pools and
     * interceptor instances.
     */
    private fun createHttpClient(timeoutSeconds: Long = 60L): OkHttpClient {
        val interceptor = HttpLoggingInterceptor(HttpLogger())
        // At BODY level, headers and bodies are logged too, and each header arrives as its own
        // message, which lets HttpLogger filter headers by prefix.
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(interceptor)

        return builder.build()
    }

    /**
     * Every call returns a new wrapper around the same apiClient; RepositoryProvider calls this
     * for nine repositories, and they all share the same two OkHttp clients.
     */
    fun providePrimaryRepository(): BatchApi {
        return BatchApiImpl(apiClient)
    }

    fun provideSecondaryRepository(): CommandApi {
        return CommandApiClient(apiClient)
    }

    fun provideTertiaryRepository(): EventsApi {
        return EventsApiImpl(apiClient)
    }

    fun provideQuaternaryRepository(): ExpirationApi {
        return ExpirationApiImpl(apiClient)
    }

    fun provideQuinaryRepository(): GeoFenceService {
        return GeoFenceServiceImpl(apiClient)
    }

    fun provideSenaryRepository(): GisApi {
        return GisApiImpl(apiClient)
    }

    fun provideSeptenaryRepository(): RemoteApi {
        return RemoteApiImpl(apiClient)
    }

    fun provideOctonaryRepository(): ApiService {
        return ApiServiceImpl(apiClient)
    }

    fun provideNonaryRepository(): BravaroRemoteApi {
        return BravaroRemoteClient(apiClient)
    }

    fun provideDenaryRepository(): ReportRemoteApi {
        return ReportRemoteClient(apiClient)
    }

    fun provideUndenaryRepository(): SessionApi {
        return SessionApiImpl(apiClient)
    }

    fun provideDuodenaryRepository(): UserApi {
        return UserApiImpl(apiClient)
    }

    fun provideTredenaryRepository(): VideoFilesApi {
        return VideoRemoteClient(apiClient)
    }

    /**
     * Receives every line that both logging interceptors emit and prints the lines it keeps.
     */
    class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            var message = message
            // Prefixes are matched case-sensitively, so Content-Type and Content-Length are listed
            // in both capitalisations, while the other headers are listed only in lowercase. The
            // "--> END" line that closes each request log is also dropped.
            if (message.startsWith("Content-Type:") || message.startsWith("Content-Length:")
                    || message.startsWith("content-type:") || message.startsWith("content-length:")
                    || message.startsWith("cache-control:") || message.startsWith("server:")
                    || message.startsWith("access-control-") || message.startsWith("--> END")
                    || message.startsWith("date:")) {
                return
            }
            // Decodes percent escapes, so name=a%20b logs as name=a b; URLDecoder also turns +
            // into a space. A malformed escape such as a lone % throws, and the line is then
            // logged undecoded.
            try {
                message = URLDecoder.decode(message, "UTF-8")
            } catch (ignored: Exception) {

            }

            // This is the same platform logger that HttpLoggingInterceptor uses when it is given
            // no custom Logger.
            Platform.get().log(message)
        }
    }
}
