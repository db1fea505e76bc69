/*
 * Runs ReportRemoteClient against a test server after auth-hash sign-in. It reads the report
 * settings of unit 201, executes template 1 of resource 401 for object 201 over a fixed interval,
 * and exports the result in format 2. The exported bytes must start with the PDF signature. Asking
 * for the settings of item 401 gives error code 4.
 */
package report.remote

import app.bravaro.parse.parseJson
import app.remote.RemoteHttpClient
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.BravaroStubServer

class ReportRemoteClientTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val client = ReportRemoteClient(http)

    @After
    fun stop() = server.stop()

    private fun signIn(): String = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/use_auth_hash")
        addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
    }).body!!.parseJson()!!.asJsonObject["eid"].asString

    @Test
    fun unitReportIsExecutedAndExportedAsPdf() {
        val sid = signIn()
        assertEquals(80, client.getReportSettings(url, "{\"itemId\":201}", sid).value!!.speedLimit)

        val exec = "{\"reportResourceId\":401,\"reportTemplateId\":1,\"reportObjectId\":201,\"reportObjectSecId\":0," +
            "\"interval\":{\"from\":1797292800,\"to\":1797379199,\"flags\":0}}"
        assertTrue(client.executeReport(url, exec, sid).isSuccess)
        val pdf = client.exportReportResult(url, "{\"format\":2}", sid).value!!
        // Decodes the first four bytes of the export; a PDF file starts with "%PDF".
        assertEquals("%PDF", String(pdf, 0, 4))

        assertEquals(4, client.getReportSettings(url, "{\"itemId\":401}", sid).error!!.code)
    }
}
