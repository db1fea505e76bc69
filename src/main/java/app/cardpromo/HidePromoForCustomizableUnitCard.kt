/*
 * Marks the customizable unit card promo as hidden through PromoPreferences. run wraps the call in
 * right and has no Left branch, so it reports success whenever hide returns.
 */
package app.cardpromo

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.promo.PromoPreferences

/** Closes the customizable unit card promo for good. */
class HidePromoForCustomizableUnitCard(private val promoPreferences: PromoPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> = right(promoPreferences.hide(PromoPreferences.CUSTOMIZABLE_UNIT_CARD))
}
