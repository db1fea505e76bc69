/*
 * Wraps the serverTime that AppPreferences holds as a success. Nothing is asked of the server
 * here, so the value is only as fresh as the stored one.
 */
package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.ServerTime

/**
 * The server's current time and time zone.
 */
class GetServerTimeUseCase(
    private val sessionRepository: AppPreferences
) : UseCase<ServerTime>() {

    override suspend fun run(): Either<ApiError, ServerTime> = right(sessionRepository.serverTime)
}
