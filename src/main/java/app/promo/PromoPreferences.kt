package app.promo

import android.content.Context

/**
 * Which promo cards of the monitoring lists the user has closed on this device. A skipped promo
 * stays away until the app starts again.
 */
class PromoPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("promo", Context.MODE_PRIVATE)

    fun isRequired(promo: String): Boolean = !prefs.getBoolean(promo, false) && promo !in skipped

    fun hide(promo: String) = prefs.edit().putBoolean(promo, true).apply()

    fun skip(promo: String) {
        skipped.add(promo)
    }

    companion object {
        const val ICONS = "icons"
        const val MONITORING_LIST_SWIPE = "monitoring_list_swipe"
        const val CUSTOMIZABLE_UNIT_CARD = "customizable_unit_card"

        private val skipped = mutableSetOf<String>()
    }
}
