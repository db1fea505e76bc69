/*
 * Fetches expiration data for the session login and turns it into a day count for a badge. It
 * publishes a show or hide badge event and returns the count, together with display and refresh
 * flags, as ExpirationInfo. All of this work runs inside BaseRepository's execute block.
 */
package expiration

import app.data.ExpirationProvider
import app.event.EventPublisher
import app.event.EventType
import app.settings.AppSettingsLocal
import base.BaseRepository
import com.jalberix.bravaro.domain.entities.ExpirationInfo
import flags.ExpirationFlag
import app.session.SessionLocal

class ExpirationInteractor(
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val expirationLocal: ExpirationLocal,
    private val expirationRemote: ExpirationRemoteSource,
    private val eventObservable: EventPublisher
) : BaseRepository(), ExpirationProvider {

    override fun getExpirationInfo(forceServerCall: Boolean): ExpirationInfo {
        return execute {
            val network = expirationRemote.fetchExpiration(sessionLocal.login)

            // True only when every bit of SHOW_MIN_DAYS_ALERT_MASK is set in network.flag.
            val isFlagEnabled = (network.flag and ExpirationFlag.SHOW_MIN_DAYS_ALERT_MASK.value) ==
                    ExpirationFlag.SHOW_MIN_DAYS_ALERT_MASK.value

            // Days to show in the badge; -1 when expiration is further away than the badge window
            val daysLeft = if (network.minDaysCounter > 0 || network.daysCurrent !in 1..5) {
                // For example, daysCurrent 10 with minDaysCounter 7 gives 3, and daysCurrent 20
                // with minDaysCounter 0 has a difference of 20 and so gives -1. daysCurrent 3 with
                // minDaysCounter 0 skips this branch and gives 3.
                if (network.daysCurrent > 0 && network.minDaysCounter >= 0 && (network.daysCurrent - network.minDaysCounter) in 1..5)
                    (network.daysCurrent - network.minDaysCounter)
                else if ((network.daysCurrent - network.minDaysCounter) > 5)
                    -1
                else
                    0
            } else
                network.daysCurrent

            // A count of -1 hides the badge even when the flag is set.
            val displayExpiration = isFlagEnabled && daysLeft in 0..5

            var shouldRequestData = false
            // shouldRequestData stays false whenever the badge is hidden.
            if (displayExpiration) {
                eventObservable.publish(EventType.SHOW_ACCOUNT_EXPIRATION_BADGE)
                // 8 hours
                shouldRequestData = System.currentTimeMillis() - appSettingsLocal.getLastSyncTime() >= 28_800_000L
            } else {
                eventObservable.publish(EventType.HIDE_ACCOUNT_EXPIRATION_BADGE)
            }

            ExpirationInfo(daysLeft, displayExpiration, shouldRequestData)
        }
    }
}
