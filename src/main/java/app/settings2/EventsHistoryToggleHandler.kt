/*
 * Turns a Boolean toggle callback into a ShowEventsFromNotificationsInHistory event carrying the
 * new value, passed to onEvent.
 */
package app.settings2

class EventsHistoryToggleHandler(
    private val onEvent: (SettingsEvent) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        onEventsHistoryToggled(p1)
    }

    private fun onEventsHistoryToggled(show: Boolean) {
        onEvent(SettingsEvent.ShowEventsFromNotificationsInHistory(show))
    }
}
