package app.promo

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Whether the unit icons promo is still to be shown. */
class IsPromoForIconsRequired(private val promoPreferences: PromoPreferences) : UseCase<Boolean>() {
    override suspend fun run(): Either<ApiError, Boolean> = right(promoPreferences.isRequired(PromoPreferences.ICONS))
}
