/*
 * invoke makes a new instance that carries the switch value, and run writes it to
 * isNotificationsOn. The default instance, whose enabled is null, writes nothing.
 */
package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Stores the user's push-notification switch: `enablePushNotificationsByUser(true).execute { }`.
 */
class EnablePushNotificationsByUser(
    private val sessionRepository: AppPreferences,
    private val enabled: Boolean? = null
) : UseCase<Unit>() {

    operator fun invoke(enabled: Boolean): EnablePushNotificationsByUser =
        EnablePushNotificationsByUser(sessionRepository, enabled)

    override suspend fun run(): Either<ApiError, Unit> {
        // Null leaves the stored switch unchanged.
        enabled?.let { sessionRepository.isNotificationsOn = it }
        return right(Unit)
    }
}
