package app.blocking

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import com.jalberix.bravaro.domain.entities.ServerTime
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.SimpleTimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class GetBlockDateUseCaseTest {

    private fun prefs(blockDate: Long?, lastCheck: Long, serverSeconds: Long): AppPreferences =
        Proxy.newProxyInstance(AppPreferences::class.java.classLoader, arrayOf(AppPreferences::class.java)) { _, method, _ ->
            when (method.name) {
                "getSelectedAccountId" -> blockDate
                "getSelectedTrackId" -> lastCheck
                "getServerTime" -> ServerTime(serverSeconds, SimpleTimeZone(3 * 3600_000, "+3"))
                else -> throw UnsupportedOperationException(method.name)
            }
        } as AppPreferences

    @Test
    fun blockDateIsGivenOnlyWithADateAndMoreThanADaySinceTheLastCheck() = runBlocking {
        Locale.setDefault(Locale.ENGLISH)
        val now = 1_704_067_200L // 2024-01-01 00:00 UTC, 03:00 at the server
        val day = 86_400_000L
        // Blocked since the day before, last check two days ago: the date in the server's zone.
        assertEquals(
            Either.Right(Pair(true, "31 December 2023")),
            GetBlockDateUseCase(prefs(now * 1000 - day, now * 1000 - 2 * day, now)).run()
        )
        // A block date still ahead is given as not yet passed.
        assertEquals(
            Either.Right(Pair(false, "2 January 2024")),
            GetBlockDateUseCase(prefs(now * 1000 + day, 0L, now)).run()
        )
        // Checked within the last day, or no block date: nothing to show.
        assertEquals(Either.Left(ApiError.Unknown), GetBlockDateUseCase(prefs(now * 1000 - day, now * 1000 - day / 2, now)).run())
        assertEquals(Either.Left(ApiError.Unknown), GetBlockDateUseCase(prefs(null, 0L, now)).run())
    }
}
