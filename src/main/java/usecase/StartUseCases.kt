package usecase

import app.data.AnalyticsTracker
import app.data.ExpirationProvider
import app.data.KeyProvider
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.settings.AppSettingsLocal
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.ExpirationInfo
import flags.FeatureFlags
import java.io.File

/** Whether this is the app's first start on the device. */
class IsFirstStartUseCase(private val prefs: StartPreferences) : UseCase<Boolean>() {
    override suspend fun run(): Either<ApiError, Boolean> = right(prefs.isFirstStart)
}

/** Marks the first start as done. */
class SetIsFirstStartUseCase(private val prefs: StartPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        prefs.isFirstStart = false
        return right(Unit)
    }
}

/**
 * True once for each what's-new list the app ships: when the list is not empty and differs from
 * the one shown last. The list counts as shown from then on.
 */
class CheckWhatsNewUseCase(
    private val whatsNew: KeyProvider,
    private val prefs: StartPreferences
) {
    operator fun invoke(): Boolean {
        val items = whatsNew.keys
        if (items.isEmpty()) return false
        val id = items.contentHashCode()
        if (prefs.whatsNewShown == id) return false
        prefs.whatsNewShown = id
        return true
    }
}

/** The account's expiry: days left, the badge and whether the popup is due. */
class CheckAccountExpirationUseCase(
    private val expirationProvider: ExpirationProvider,
    private val force: Boolean = false
) : UseCase<ExpirationInfo>() {

    operator fun invoke(force: Boolean) = CheckAccountExpirationUseCase(expirationProvider, force)

    override suspend fun run(): Either<ApiError, ExpirationInfo> =
        right(expirationProvider.getExpirationInfo(force))
}

/**
 * Marks the expiry popup as shown now; the expiry check offers it again once its period since
 * then has passed.
 */
class SetAccountExpirationAlertShownDateUseCase(
    private val appSettingsLocal: AppSettingsLocal
) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        appSettingsLocal.setLastSyncTime(System.currentTimeMillis())
        return right(Unit)
    }
}

/** Reports a device with a su binary (rooted) to analytics, with the device model. */
class IfDeviceRootedSendAnalyticsEventUseCase(
    private val analyticsTracker: AnalyticsTracker,
    private val model: String = ""
) : UseCase<Unit>() {

    operator fun invoke(model: String) = IfDeviceRootedSendAnalyticsEventUseCase(analyticsTracker, model)

    override suspend fun run(): Either<ApiError, Unit> {
        if (SU_PATHS.any { File(it).exists() }) {
            analyticsTracker.logEvent(AnalyticsEvent("rooted_device", "model", model))
        }
        return right(Unit)
    }

    private companion object {
        val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
    }
}

/** Whether the notifications tab is offered: it needs vehicle alerts. */
class NotificationsTabEnabledUseCase : UseCase<Boolean>() {
    override suspend fun run(): Either<ApiError, Boolean> = right(FeatureFlags.isVehicleAlertsAvailable)
}
