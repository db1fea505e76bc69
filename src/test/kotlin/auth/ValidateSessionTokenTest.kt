/*
 * Checks ValidateSessionToken with a proxy AppPreferences that returns a fixed stored token and
 * records each setToken value. An empty stored token yields Left(EmptyToken) and nothing is
 * written. A non-empty token yields Right(Unit) and is written back unchanged.
 */
package auth

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ValidateSessionTokenTest {

    /**
     * Any method other than getToken and setToken throws, so the test fails if run touches another
     * preference. setToken returns null to satisfy its Unit result.
     */
    private fun prefs(stored: String, written: MutableList<String>): AppPreferences =
        Proxy.newProxyInstance(AppPreferences::class.java.classLoader, arrayOf(AppPreferences::class.java)) { _, method, args ->
            when (method.name) {
                "getToken" -> stored
                "setToken" -> written.add(args[0] as String).let { null }
                else -> throw UnsupportedOperationException(method.name)
            }
        } as AppPreferences

    @Test
    fun anEmptyStoredTokenIsRefusedAndNothingIsWritten() = runBlocking {
        val written = mutableListOf<String>()
        assertEquals(Either.Left(ApiError.EmptyToken), ValidateSessionToken(prefs("", written)).run())
        assertEquals(emptyList<String>(), written)

        assertEquals(Either.Right(Unit), ValidateSessionToken(prefs("abc", written)).run())
        assertEquals(listOf("abc"), written)
    }
}
