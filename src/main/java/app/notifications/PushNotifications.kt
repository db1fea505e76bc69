package app.notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.data.NotificationRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal
import app.settings.AppSettingsLocal

/** Where this app stands with push notifications on the server and the device. */
sealed class PushNotificationsStatus {
    /** The device does not let the app post notifications. */
    object Denied : PushNotificationsStatus()
    object Registered : PushNotificationsStatus()
    object NotRegistered : PushNotificationsStatus()
}

/**
 * `checkPushNotifications(appName, packageName, device).execute { }`: Registered when the session's
 * user holds a mobile app of this name, package and device.
 */
class CheckPushNotifications(
    private val context: Context,
    private val sessionLocal: SessionLocal,
    private val appName: String = "",
    private val appId: String = "",
    private val device: String = ""
) : UseCase<PushNotificationsStatus>() {

    operator fun invoke(appName: String, appId: String, device: String) =
        CheckPushNotifications(context, sessionLocal, appName, appId, device)

    override suspend fun run(): Either<ApiError, PushNotificationsStatus> {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return right(PushNotificationsStatus.Denied)
        }
        val registered = sessionLocal.mobileApps().orEmpty().any {
            it.name == appName && it.appId == appId && it.device == device
        }
        return right(if (registered) PushNotificationsStatus.Registered else PushNotificationsStatus.NotRegistered)
    }
}

/** Registers this app for push notifications with the server. */
class RegisterPushNotifications(
    private val notificationRepository: NotificationRepository,
    private val appName: String = "",
    private val appId: String = "",
    private val device: String = ""
) : UseCase<Unit>() {

    operator fun invoke(appName: String, appId: String, device: String) =
        RegisterPushNotifications(notificationRepository, appName, appId, device)

    override suspend fun run(): Either<ApiError, Unit> {
        notificationRepository.updateMessageSettings(appName, appId, device)
        return right(Unit)
    }
}

/** Sends the server this app's current registration (a new push token). */
class UpdatePushNotifications(
    private val notificationRepository: NotificationRepository,
    private val appName: String = "",
    private val appId: String = "",
    private val device: String = ""
) : UseCase<Unit>() {

    operator fun invoke(appName: String, appId: String, device: String) =
        UpdatePushNotifications(notificationRepository, appName, appId, device)

    override suspend fun run(): Either<ApiError, Unit> {
        notificationRepository.updateTemplateSettings(appName, appId, device)
        return right(Unit)
    }
}

/** Takes this app's push registration off the server. */
class UnregisterPushNotifications(
    private val notificationRepository: NotificationRepository,
    private val appName: String = "",
    private val appId: String = "",
    private val device: String = ""
) : UseCase<Unit>() {

    operator fun invoke(appName: String, appId: String, device: String) =
        UnregisterPushNotifications(notificationRepository, appName, appId, device)

    override suspend fun run(): Either<ApiError, Unit> {
        notificationRepository.saveTemplateSettings(appName, appId, device)
        return right(Unit)
    }
}

/** Keeps the Firebase push token: `updateFcmPushToken(token)`. */
class UpdateFcmPushToken(private val appSettingsLocal: AppSettingsLocal) {
    operator fun invoke(token: String) {
        appSettingsLocal.setToken(token)
    }
}

/** Keeps the Huawei push token: `updateHuaweiPushToken(token)`. */
class UpdateHuaweiPushToken(private val appSettingsLocal: AppSettingsLocal) {
    operator fun invoke(token: String) {
        appSettingsLocal.setToken(token)
    }
}
