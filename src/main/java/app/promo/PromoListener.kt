package app.promo

/** The promo card's buttons: the primary action, the secondary one, and closing the card. */
interface PromoListener {
    fun onPrimaryAction()
    fun onSecondaryAction()
    fun onDismiss()
}
