package app.unit.info

import app.attr.Logger
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.UnitInfoMapper
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetUnitUseCase
import app.usecase.IsNeedToShowInfoTooltipUseCase
import app.usecase.PrepareUnitInfoUseCase
import app.usecase.SetDoNotShowInfoTooltipUseCase
import app.usecase.SetBralaViaUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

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

    private fun loadUnit(unitId: Long) {
        // On failure the error is only logged and the view keeps its current unit.
        getUnit.withParams(unitId).execute { result ->
            result.fold(
                    ifLeft = { Logger.log("Get unit Failure") },
                    ifRight = { unit ->
                        withView { view ->
                            view.updateUnit(
                                    UnitInfoMapper.map(
                                            unit.first,
                                            unit.second
                                    )
                            )
                        }
                    }
            )
        }

    }

    override fun showUnitInfo(unitId: Long, force: Boolean) {
        // On session restore the info is reloaded with force set to true, whatever force the first
        // call used.
        setSessionRestoredAction { showUnitInfo(unitId, true) }
        // A change to the info sections reloads the info with force set to true for the same unit.
        subscribe(EventType.INFO_SECTIONS_UPDATE) { showUnitInfo(unitId, true) }
        prepareUnitInfo.withParams(unitId, force).execute { result ->
            result.fold(
                    ifLeft = { Logger.log("prepare unit Failure") },
                    ifRight = { unitInfo ->
                        withView { view ->
                            view.showInfo(
                                    UnitInfoMapper.map(
                                            unitInfo.unit,
                                            unitInfo.unitState
                                    ),
                                    unitInfo.bralaVia

                            )
                            // Hardware is shown only when the list is present and not empty;
                            // otherwise showHardware is never called.
                            unitInfo.unitHardware?.let { if (it.isNotEmpty()) view.showHardware(it) }
                        }
                    }

            )
        }


    }

    override fun trackCheckInfoSection(name: String) {
        analyticsPostEvent.withParams(AnalyticsEvent("path_unit_check_info", "section", name)).execute {}
    }

    override fun checkInfoTooltip() {
        // The tooltip is shown only when the result is true; a failure is only logged and shows
        // nothing.
        isNeedToShowInfoTooltip.execute { needToShowTooltip ->
            needToShowTooltip.fold(
                    ifLeft = {
                        Logger.log("Something wrong")
                    },
                    ifRight = { isNeedToShow ->
                        withView { view ->
                            if (isNeedToShow) view.showInfoTooltip()
                        }
                    }
            )

        }
    }

    override fun trackPromoShown() {
        analyticsPostEvent.withParams(
                AnalyticsEvent(
                        "promo_info",

                        )
        )
                .execute {}
    }

    override fun onUnitUpdate(unitId: Long) {
        // Unit updates go through getUnit and updateUnit, so the info sections are not reloaded.
        subscribe(EventType.UNIT_UPDATE) { loadUnit(unitId) }
    }

    override fun unsubscribeUnitUpdates() {
        unsubscribe(EventType.UNIT_UPDATE)
    }

    override fun setInfoSection(type: String, enabled: Boolean) {
        setBralaVia.withParams(type, enabled).execute {}
    }

    override fun trackInfoVisibility() {
        analyticsPostEvent.withParams(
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
        // The UNIT_UPDATE subscription is also dropped explicitly after the base cleanup.
        unsubscribeUnitUpdates()
    }

    override fun disableInfoTooltip() {
        // The result is ignored; nothing is shown or logged here.
        setDoNotShowInfoTooltip.execute {  }
    }
}
