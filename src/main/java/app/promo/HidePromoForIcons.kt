package app.promo

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Closes the unit icons promo for good. */
class HidePromoForIcons(private val promoPreferences: PromoPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> = right(promoPreferences.hide(PromoPreferences.ICONS))
}
