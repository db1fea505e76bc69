/*
 * Presenter for the geofences screen. It saves the screen's visible flag and loads edit access on
 * request. It reloads that access on zone, session and geofence events, picks the starting tab,
 * and posts analytics events. View updates all go through runOnView.
 */
package app.geofences

import app.event.EventSubscriber
import app.event.EventType
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import interactor.CanCrudGeoFences
import interactor.GetGeoFencesTab
import interactor.SetGeoFencesTab

class GeoFencesPresenter(
        private val canCrudGeoFences: CanCrudGeoFences,
        private val getGeoFencesTab: GetGeoFencesTab,
        private val setGeoFencesTab: SetGeoFencesTab,
        private val analyticsPostEvent: AnalyticsPostEvent,
        subscriber: EventSubscriber
) : SubscriptionPresenter<GeoFencesView>(subscriber), GeoFencesContract {

    override fun setVisible(visible: Boolean) {
        // The save's result is dropped by the empty callback.
        setGeoFencesTab.setFlag(visible).execute { }
    }

    override fun setEditable(editable: Boolean) {
        // Each of these events calls this method again with the same flag. Zone and session events
        // also show an error.
        subscribe(EventType.ZONE_VISIBILITY_UPDATE) {
            setEditable(editable)
            runOnView { it.showError() }
        }

        subscribe(EventType.SESSION_RESTORED) {
            setEditable(editable)
            runOnView { it.showError() }
        }

        subscribe(EventType.GEOFENCES_UPDATED) {
            setEditable(editable)
        }

        canCrudGeoFences.execute {
            // A failed access check only shows loading; success passes the access map keyed by id.
            it.fold(
                { runOnView { view -> view.showLoading() } },
                { access -> runOnView { view -> view.showAccess(access) } }
            )
        }
    }

    override fun reload() {
        getGeoFencesTab.execute {
            // A stored tab of 1 opens page 0, and any other stored value, such as 0, opens page 1.
            // A failed read shows the empty state.
            it.fold(
                { runOnView { view -> view.showEmpty() } },
                { tab -> runOnView { view -> view.setTab(if (tab == 1) 0 else 1) } }
            )
        }
    }

    override fun trackEvent(name: String) {
        analyticsPostEvent(AnalyticsEvent(name)).execute { }
    }
}
