/*
 * Tests NotificationRepositoryImpl against a local stub server, using a session id from a direct
 * core/use_auth_hash login. It covers listing and deleting the notifications of resource 401 and
 * loading notification messages for item 101.
 */
package app.notification

import api.ApiServiceImpl
import app.bravaro.parse.parseJson
import app.remote.RemoteHttpClient
import batch.BatchApiImpl
import network.UrlHelper
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.BravaroStubServer

class NotificationRepositoryImplTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val repository = NotificationRepositoryImpl(ApiServiceImpl(http), BatchApiImpl(http),
        object : UrlHelper { override fun baseUrl() = url })
    private val sid = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/use_auth_hash")
        addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
    }).body!!.parseJson()!!.asJsonObject["eid"].asString

    @After
    fun stop() = server.stop()

    @Test
    fun notificationsOfTheResourceAreListedAndADeletedOneIsGone() {
        val notifications = repository.fetchNotifications(401, sid)
        assertEquals(listOf("Speeding", "Fuel filling", "Depot exit"), notifications.map { it.name })

        // Deletion takes the fetched notification object, not an id.
        repository.deleteNotification(notifications[0], sid)

        assertEquals(listOf("Fuel filling", "Depot exit"), repository.fetchNotifications(401, sid).map { it.name })
    }

    @Test
    fun messagesAreLoadedFromEachItemAfterTheLastSyncedTime() {
        // from is 1797303600 plus 600 minutes (36000 s), which is 1797339600, and the value one
        // second earlier is passed in.
        val from = 1797303600L + 600 * 60

        val messages = repository.fetchMessages(401, 101, listOf(101), 0, from - 1, 200, sid)

        // Results are keyed by item id, and only the one requested item is present.
        assertEquals(listOf(101), messages.keys.toList())
        assertEquals(listOf("Fuel filling", "Depot exit", "Speeding").sorted(), messages[101]!!.mapNotNull { it.notificationName }.sorted())
        assertEquals(101L, messages[101]!![0].userId)
    }
}
