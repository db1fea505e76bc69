/*
 * Loads and displays a unit's info for a UnitInfoView, with every result delivered through
 * runOnView and every failure only logged. getUnit runs the prepare use case to show the unit, its
 * section data and any hardware. It also registers a session-restore action and an
 * INFO_SECTIONS_UPDATE subscription, both of which repeat the request with force set to true.
 * startTracking adds a separate UNIT_UPDATE subscription that refreshes only the unit model, and
 * stopTracking or destroy removes it. The remaining methods check or store the tooltip preference,
 * persist section open states and post analytics events.
 */
package app.unit.info

import app.attr.Logger
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetUnitUseCase
import app.usecase.IsNeedToShowInfoTooltipUseCase
import app.usecase.PrepareUnitInfoUseCase
import app.usecase.SetDoNotShowInfoTooltipUseCase
import app.usecase.SetBralaViaUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.InfoSectionItem

class UnitInfoPresenter(
        private val subscriber: EventSubscriber,
        private val getUnit: GetUnitUseCase,
        private val prepareUnitInfo: PrepareUnitInfoUseCase,
        private val analyticsPostEvent: AnalyticsPostEvent,
        private val setBralaVia: SetBralaViaUseCase,
        private val isNeedToShowInfoTooltip: IsNeedToShowInfoTooltipUseCase,
        private val setDoNotShowInfoTooltip: SetDoNotShowInfoTooltipUseCase
) : SubscriptionPresenter<UnitInfoView>(subscriber), UnitInfoContract {
    private var tooltipAllowed = true

    /**
     * Fetches a pair, builds the view model from its first value using its second, and updates
     * only the unit, leaving sections and hardware as they were.
     */
    private fun loadUnit(unitId: Long) {
        getUnit.withParams(unitId).execute { result ->
            result.fold(
                    ifLeft = { Logger.log("Get unit Failure") },
                    ifRight = { unit ->
                        runOnView { view ->
                            view.updateUnit(
                                    unit.first.toUnitModel(unit.second)
                            )
                        }
                    }
            )
        }

    }

    override fun getUnit(unitId: Long, force: Boolean) {
        // Replaced on each call, so a restored session reloads the most recently requested unit.
        sessionRestoredAction = { getUnit(unitId, true) }
        subscribe(EventType.INFO_SECTIONS_UPDATE) { getUnit(unitId, true) }
        prepareUnitInfo.withParams(unitId, force).execute { result ->
            result.fold(
                    ifLeft = { Logger.log("prepare unit Failure") },
                    ifRight = { unitInfo ->
                        runOnView { view ->
                            view.showInfo(
                                    unitInfo.unit.toUnitModel(unitInfo.unitState),
                                    unitInfo.bralaVia

                            )
                            // Hardware is pushed only when present and non-empty, so null or empty
                            // input leaves the view's hardware untouched.
                            unitInfo.unitHardware?.let { if (it.isNotEmpty()) view.showHardware(it) }
                        }
                    }

            )
        }


    }

    override fun saveSectionState(name: String) {
        // The section name goes into the event's third argument; the completion result is ignored.
        analyticsPostEvent(AnalyticsEvent("path_unit_check_info", "section", name)).execute {}
    }

    override fun onViewAttached() {
        // The tooltip is shown only on a successful true result; a false result or a failure shows
        // nothing.
        isNeedToShowInfoTooltip.execute { needToShowTooltip ->
            needToShowTooltip.fold(
                    ifLeft = {
                        Logger.log("Something wrong")
                    },
                    ifRight = { isNeedToShow ->
                        runOnView { view ->
                            if (isNeedToShow) view.showInfoTooltip()
                        }
                    }
            )

        }
    }

    override fun onInfoAlertShown() {
        analyticsPostEvent(
                AnalyticsEvent(
                        "promo_info",

                        )
        )
                .execute {}
    }

    override fun startTracking(unitId: Long) {
        // Each UNIT_UPDATE event calls loadUnit for this unitId.
        subscribe(EventType.UNIT_UPDATE) { loadUnit(unitId) }
    }

    override fun stopTracking() {
        unsubscribe(EventType.UNIT_UPDATE)
    }

    override fun setSectionOpen(type: String, enabled: Boolean) {
        // Persists whether the section of this type is open; the completion result is discarded.
        setBralaVia(InfoSectionItem(type, isOpen = enabled)).execute {}
    }

    override fun openSettings() {
        analyticsPostEvent(
                AnalyticsEvent(
                        "unit_info_visibility",
                        "source",
                        "from_unit"
                )
        )
                .execute {}
    }

    override fun destroy() {
        super.destroy()
        // Removes the UNIT_UPDATE subscription after the base teardown has run.
        stopTracking()
    }

    override fun onAlertDismissed() {
        // Stores the do-not-show setting for the info tooltip and ignores the result.
        setDoNotShowInfoTooltip.execute {  }
    }
}
