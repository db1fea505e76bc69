package app.ui2

import app.event.EventPublisher
import app.event.EventType
import app.mvp.BasePresenter
import app.usecase.LoadSettings
import usecase.StartPreferences

/**
 * MainActivity's presenter: the app-update prompt (shown unless the user skipped that version),
 * the keep-screen-on and night modes of the user's settings, and the connectivity and power
 * changes.
 */
class UpdateDialogPresenter(
    private val loadSettings: LoadSettings,
    private val startPreferences: StartPreferences,
    private val publisher: EventPublisher
) : BasePresenter<ScreenView>(), ScreenPresenter {

    /** An update with this version code is available. */
    override fun setTitle(titleRes: Int) {
        if (titleRes != startPreferences.skippedVersion) runOnView { it.showTitle(titleRes) }
    }

    /** The user skipped this version: it is not offered again. */
    override fun setCounter(count: Int) {
        startPreferences.skippedVersion = count
    }

    /** The user chose to update: the store opens. */
    override fun stopUpdates() {
        runOnView { it.refreshScreen() }
    }

    /** Applies the keep-screen-on mode and the night mode. */
    override fun onStart() {
        applyScreenMode(withNightMode = true)
    }

    /** Charger connected: the keep-screen-on mode is applied again; the night mode is kept. */
    override fun clearContentView() {
        applyScreenMode(withNightMode = false)
    }

    /** Charger disconnected: as clearContentView. */
    override fun refreshData() {
        applyScreenMode(withNightMode = false)
    }

    /** The network is back. */
    override fun showLoadingScreen() {
        publisher.publish(EventType.CONNECTIVITY_RESTORED)
    }

    private fun applyScreenMode(withNightMode: Boolean) {
        loadSettings.execute { result ->
            result.fold({}, { settings ->
                runOnView { it.showCounter(settings.blockScreenMode, if (withNightMode) settings.darkMode else -1) }
            })
        }
    }
}
