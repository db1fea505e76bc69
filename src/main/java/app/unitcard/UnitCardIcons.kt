/*
 * Drawable resource ids for the unit card: its default icon and two indicator icons.
 */
package app.unitcard

import br.rastreasul.rastreasul.R

/** The unit card's icons. */
object UnitCardIcons {
    fun defaultIcon(): Int = R.drawable.ic_unit_card_default

    object Indicators {
        val parking: Int = R.drawable.ic_indicator_parking
        val speed: Int = R.drawable.ic_indicator_speed
    }
}
