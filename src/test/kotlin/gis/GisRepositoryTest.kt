/*
 * Checks that GisDataRepository caches addresses. The first lookup of a point goes through
 * GisRepository and GisApiImpl to a test server. The server is then stopped. A second lookup of
 * the same point still returns the same name, so it must come from AddressCache.
 */
package gis

import app.config.ServerSettings
import app.event.EventPublisher
import app.geocoding.AddressCache
import app.gis.GisDataRepository
import app.remote.RemoteHttpClient
import app.session.SessionLocal
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.BravaroStubServer
import java.lang.reflect.Proxy

class GisRepositoryTest {

    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    @Test
    fun anAddressComesFromTheGeocoderOnceAndThenFromTheCache() {
        val server = BravaroStubServer()
        ServerSettings.baseUrl = server.start()
        // The session answers by method name: "sid" for sid, empty strings for the map url, locale
        // and units, an empty list for map providers, and null for anything else.
        val session = fake<SessionLocal> { name ->
            when (name) {
                "sid" -> "sid"; "getMapUrl", "getLocale", "getUnits" -> ""; "getMapProviders" -> emptyList<Any>()
                else -> null
            }
        }
        val addresses = GisDataRepository(AddressCache(), GisRepository(GisApiImpl(RemoteHttpClient(OkHttpClient(), OkHttpClient())), ServerSettings),
            session, fake<EventPublisher> { null })

        assertEquals("Gravatai", addresses.getFormattedAddress(-29.9443, -50.9925))
        // With the server stopped, any network request would fail, so the second answer can only
        // come from the cache.
        server.stop()
        assertEquals("Gravatai", addresses.getFormattedAddress(-29.9443, -50.9925))
    }
}
