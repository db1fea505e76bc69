/*
 * Turns a Boolean switch callback into a UseGeoFencesAsAddresses event with the same value, sent
 * through onEvent.
 */
package app.settings2

class GeoFencesToggleHandler(
    private val onEvent: (SettingsEvent) -> Unit
) : (Boolean) -> Unit {

    override operator fun invoke(enabled: Boolean) {
        onGeoFencesToggled(enabled)
    }

    private fun onGeoFencesToggled(enabled: Boolean) {
        onEvent(SettingsEvent.UseGeoFencesAsAddresses(enabled))
    }
}
