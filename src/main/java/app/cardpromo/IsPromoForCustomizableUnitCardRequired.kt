package app.cardpromo

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.promo.PromoPreferences

/** Whether the customizable unit card promo is still to be shown. */
class IsPromoForCustomizableUnitCardRequired(private val promoPreferences: PromoPreferences) : UseCase<Boolean>() {
    override suspend fun run(): Either<ApiError, Boolean> = right(promoPreferences.isRequired(PromoPreferences.CUSTOMIZABLE_UNIT_CARD))
}
