/*
 * Entry points whose value strings are sent as the card_settings analytics parameter.
 */
package app.presentation.unitcard

enum class UnitCardEntryPoint(val value: String) {
    CAME_FROM_MONITORING_MENU("list"),
    CAME_FROM_SETTINGS_SCREEN("settings"),
    CAME_FROM_PROMO("promo")
}
