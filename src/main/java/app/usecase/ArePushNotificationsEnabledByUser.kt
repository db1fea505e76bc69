package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Whether the user has push notifications switched on.
 */
class ArePushNotificationsEnabledByUser(
    private val sessionRepository: AppPreferences
) : UseCase<Boolean>() {

    override suspend fun run(): Either<ApiError, Boolean> = right(sessionRepository.isNotificationsOn)
}
