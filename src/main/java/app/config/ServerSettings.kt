package app.config

import network.UrlHelper

/**
 * The server addresses the app talks to. baseUrl is the Bravaro server (also the host of the video
 * service and of unit icons); it may be set at run time to point the app at another server. The
 * host API and SDK URLs and the server URL are the same setting under the names their callers use.
 */
object ServerSettings : UrlHelper {

    @Volatile
    var baseUrl: String = "https://hst-api.example"

    private var geocodeUrl: String = "$baseUrl/gis_geocode"
    private var token: String = ""
    var websiteUrl: String = ""
    var styleUrl: String = ""
    var apiUrl: String = ""
    var videoApiUrl: String = ""
    var videoStreamUrl: String = ""

    val serverUrl: String get() = baseUrl

    override fun baseUrl(): String = baseUrl

    fun getSdkUrl(): String = baseUrl
    fun setSdkUrl(url: String) { baseUrl = url }
    fun getHstApiUrl(): String = baseUrl
    fun setHstApiUrl(url: String) { baseUrl = url }
    fun getGeocodeUrl(): String = geocodeUrl
    fun setGeocodeUrl(url: String) { geocodeUrl = url }
    fun getToken(): String = token
    fun setToken(value: String) { token = value }

    /** The key of this app's install on the server: its base URL. */
    fun getAppKey(): String = baseUrl
}
