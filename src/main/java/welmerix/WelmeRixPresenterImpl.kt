/*
 * Loads units through the filter task, maps them to UnitModel and hands them to the attached view,
 * hiding its progress indicator when the load ends. It also opens a unit through the navigator,
 * reports the screen path to analytics, and reloads units with progress when the session is
 * restored or connectivity returns.
 */
package welmerix

import app.event.EventSubscriber
import app.event.EventType
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsTrackScreen
import com.jalberix.bravaro.domain.entities.AppUnit
import app.usecases.FilterWelmeRixTask
import app.mapper.toUnitModel
import app.model.UnitModel

class WelmeRixPresenterImpl(
    private val searchWelmeRix: FilterWelmeRixTask,
    subscriber: EventSubscriber,
    private val appNavigator: Navigator,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : SubscriptionPresenter<WelmeRixView>(subscriber),
    WelmeRixPresenter {

    override fun onScreenStarted() {
        val screenName = "path_video"
        analyticsTrackScreen.forPath(screenName).execute { }
    }

    override fun loadUnits(reload: Boolean) {
        // Only a reload shows progress first, yet both outcomes below call showProgress(false).
        if (reload) {
            runOnView(this::showLoadingState)
        }

        searchWelmeRix.execute {
            // On failure only the progress is hidden, so units already shown stay on screen.
            it.fold(ifLeft = {
                runOnView(this::hideProgress)
            }, ifRight = { result ->
                runOnView {
                    this.showUnitsAndHideProgress(result, it)
                }
            })
        }
    }

    private fun showLoadingState(view: WelmeRixView) {
        view.showProgress(true)
    }

    private fun hideProgress(view: WelmeRixView) {
        view.showProgress(false)
    }

    private fun showUnitsAndHideProgress(result: List<AppUnit>, view: WelmeRixView) {
        view.showUnits(result.map { it.toUnitModel() })
        view.showProgress(false)
    }

    override fun openUnit(unit: UnitModel) {
        appNavigator.navigateToUnit(unit.id, unit.name, false, unit)
    }

    override fun subscribeEvents() {
        // A restored session and regained connectivity both trigger a full reload with progress.
        sessionRestoredAction = { loadUnits(true) }

        subscribe(EventType.CONNECTIVITY_RESTORED) {
            loadUnits(true)
        }
    }
}
