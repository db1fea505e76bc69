/*
 * Copies the stored settings, lets each given value replace its field, saves the copy, then
 * publishes SETTINGS_UPDATE. invoke makes a new instance that carries the values, and run does the
 * write.
 */
package app.usecase

import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal

/**
 * Stores the app settings that are given (null: keep the stored value) and tells the listeners
 * that the settings changed: `applyAppSettings(darkMode = 2).execute { }`.
 */
class ApplyAppSettings(
    private val sessionLocal: SessionLocal,
    private val eventPublisher: EventPublisher,
    private val darkMode: Int? = null,
    private val ringtoneId: Int? = null,
    private val blockScreenMode: Int? = null,
    private val useGeofencesInsteadAddress: Boolean? = null,
    private val showNotificationEventsInHistory: Boolean? = null
) : UseCase<Unit>() {

    /**
     * Returns a fresh instance with the same sessionLocal and eventPublisher. The receiver's own
     * values stay as they are, so an instance shared by several callers is not changed.
     */
    operator fun invoke(
        darkMode: Int? = null,
        ringtoneId: Int? = null,
        blockScreenMode: Int? = null,
        useGeofencesInsteadAddress: Boolean? = null,
        showNotificationEventsInHistory: Boolean? = null
    ) = ApplyAppSettings(
        sessionLocal, eventPublisher, darkMode, ringtoneId, blockScreenMode,
        useGeofencesInsteadAddress, showNotificationEventsInHistory
    )

    override suspend fun run(): Either<ApiError, Unit> {
        val settings = sessionLocal.settings
        // Each null argument keeps the stored field, so darkMode = 2 with the rest null changes
        // only darkMode.
        sessionLocal.saveSettings(
            settings.copy(
                darkMode = darkMode ?: settings.darkMode,
                ringtoneId = ringtoneId ?: settings.ringtoneId,
                blockScreenMode = blockScreenMode ?: settings.blockScreenMode,
                isUseGeofencesInsteadAddress = useGeofencesInsteadAddress ?: settings.isUseGeofencesInsteadAddress,
                isShowNotificationEventsInHistory = showNotificationEventsInHistory ?: settings.isShowNotificationEventsInHistory
            )
        )
        // Published only after saveSettings returns.
        eventPublisher.publish(EventType.SETTINGS_UPDATE)
        return right(Unit)
    }
}
