package app.usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal

/** Whether a notification for the geofences at a map point can be made: the user's notifications are on. */
class CanCreateGeoFencesNotificationUseCase(
    private val session: SessionLocal
) : UseCase<Boolean>() {

    override suspend fun run(): Either<ApiError, Boolean> = right(session.isNotificationsOn)
}
