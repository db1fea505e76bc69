package app.promo

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Closes the swipe-to-remove promo of the monitoring list for good. */
class HidePromoForMonitoringListSwipe(private val promoPreferences: PromoPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> = right(promoPreferences.hide(PromoPreferences.MONITORING_LIST_SWIPE))
}
