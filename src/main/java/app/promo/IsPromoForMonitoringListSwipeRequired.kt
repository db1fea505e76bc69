package app.promo

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Whether the swipe-to-remove promo of the monitoring list is still to be shown. */
class IsPromoForMonitoringListSwipeRequired(private val promoPreferences: PromoPreferences) : UseCase<Boolean>() {
    override suspend fun run(): Either<ApiError, Boolean> = right(promoPreferences.isRequired(PromoPreferences.MONITORING_LIST_SWIPE))
}
