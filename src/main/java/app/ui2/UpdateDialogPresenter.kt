package app.ui2

import app.event.EventPublisher
import app.event.EventType
import app.mvp.BasePresenter
import app.settings.AppSettingsLocal
import usecase.StartPreferences

/**
 * MainActivity's presenter: the app-update prompt (shown unless the user skipped that version),
 * the keep-screen-on and night modes from the settings, and the connectivity and power changes.
 */
class UpdateDialogPresenter(
    private val appSettingsLocal: AppSettingsLocal,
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

    override fun onStart() {
        runOnView { it.showCounter(keepScreenOnMode(), appSettingsLocal.getTheme()) }
    }

    /** Charger connected: the keep-screen-on mode is applied again; the night mode is kept. */
    override fun clearContentView() {
        runOnView { it.showCounter(keepScreenOnMode(), -1) }
    }

    /** Charger disconnected: as clearContentView. */
    override fun refreshData() {
        runOnView { it.showCounter(keepScreenOnMode(), -1) }
    }

    /** The network is back. */
    override fun showLoadingScreen() {
        publisher.publish(EventType.CONNECTIVITY_RESTORED)
    }

    /** 1 keeps the screen on, 2 lets it turn off. */
    private fun keepScreenOnMode(): Int = if (appSettingsLocal.isKeepScreenOn()) 1 else 2
}
