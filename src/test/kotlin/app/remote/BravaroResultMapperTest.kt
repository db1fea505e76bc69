/*
 * Checks how BravaroResultMapper turns parsed response bodies into ApiException2. A Mapper
 * subclass exposes the protected unwrapResult, and thrownFor returns the thrown exception or fails
 * when none is thrown. Error 0, non-object bodies and objects without an error field produce no
 * error.
 */
package app.remote

import app.api.ApiException2
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BravaroResultMapperTest {

    private class Mapper : BravaroResultMapper() {
        /**
         * Body text goes through Gson parsing and ErrorAwareJsonParser before unwrapResult sees
         * it.
         */
        fun unwrap(body: String): Unit = unwrapResult(ErrorAwareJsonParser(com.google.gson.Gson()).parse(JsonParser.parseString(body)))
    }

    private fun thrownFor(body: String): ApiException2 =
        try { Mapper().unwrap(body); throw AssertionError("no error for $body") } catch (e: ApiException2) { e }

    @Test
    fun errorBodiesBecomeCodedExceptions() {
        assertEquals(Unit, Mapper().unwrap("""{"error":0,"reason":"ignored"}"""))
        assertEquals(Unit, Mapper().unwrap("""[1,2]"""))
        assertNull(ErrorParser.parseError(JsonParser.parseString("""{"items":[]}""")))

        // Listed codes get the fixed text; others keep the server's reason, or "" without one.
        val denied = thrownFor("""{"error":7,"reason":"server text"}""")
        assertEquals(7, denied.code)
        assertEquals("Access denied", denied.message)
        assertEquals("Your IP has changed or session has expired", thrownFor("""{"error":1011}""").message)
        val other = thrownFor("""{"error":12,"reason":"server text"}""")
        assertEquals(12 to "server text", other.code to other.message)
        assertEquals("", thrownFor("""{"error":13}""").message)
    }
}
