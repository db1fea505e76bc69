package app.cardpromo

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.promo.PromoPreferences

/** Puts the customizable unit card promo off until the app starts again. */
class SkipPromoForCustomizableUnitCard(private val promoPreferences: PromoPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> = right(promoPreferences.skip(PromoPreferences.CUSTOMIZABLE_UNIT_CARD))
}
