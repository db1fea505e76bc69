/*
 * Renders a UnitModel as a Compose UnitCard inside a recycled RecyclerView row. Each holder
 * injects its own UnitCardViewModel at construction. Every bind asks that view model to load the
 * card configuration, addresses and geofences for the bound unit before setting the content. Taps
 * send 0 to the group's ItemClickListener, while menu choices send the chosen item's id.
 */
package app.groups

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import access.AccessFlags
import app.adapter.ChildViewHolder
import app.feedback.PopupMenus
import app.model.UnitModel
import app.ui.theme.AppTheme
import app.unitcard.widget.UnitCard
import com.jalberix.bravaro.App
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import model.AddressResolver
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel
import javax.inject.Inject

/**
 * A unit row of an opened group: the unit's card. A tap opens the unit; a long press or the
 * card's button opens the unit menu, whose choice goes to the click listener.
 */
class ComposeGroupViewHolder(
    private val composeView: ComposeView,
    private val groupsPresenter: GroupsPresenter,
    private val clickListener: GroupsAdapter.ItemClickListener
) : RecyclerView.ViewHolder(composeView), ChildViewHolder<UnitModel> {

    /**
     * Set by inject in init; one per holder, reused across binds of different units.
     */
    @Inject lateinit var unitCardViewModel: UnitCardViewModel

    init {
        // Injection happens at construction so the view model exists before the first bind.
        App.get(composeView.context).appComponent().viewComponentBuilder().build().inject(this)
    }

    override fun bind(child: UnitModel, position: Int) {
        // The loads run again on every bind, since a recycled holder may now show another unit.
        unitCardViewModel.loadUnitCardConfiguration()
        unitCardViewModel.loadAddresses(child.id, child.location, AddressResolver.resolve(child, composeView.context))
        unitCardViewModel.loadGeoFences(child.id, child.location)
        composeView.setContent {
            AppTheme {
                UnitCard(
                    viewModel = unitCardViewModel,
                    uiState = UnitCardUiState(child),
                    onClick = {
                        unitCardViewModel.postAnalyticsEvent(AnalyticsEvent("unit_menu_open", "type", "button_list"))
                        showUnitMenu(composeView, child)
                    },
                )
            }
        }
        // A plain tap passes 0 as the item id, unlike menu choices.
        composeView.setOnClickListener { clickListener.onItemClick(child, 0) }
        composeView.setOnLongClickListener {
            // The analytics value tells a long press apart from the card's button (button_list).
            unitCardViewModel.postAnalyticsEvent(AnalyticsEvent("unit_menu_open", "type", "longtap_list"))
            showUnitMenu(composeView, child)
            // Returning true consumes the long press.
            true
        }
    }

    private fun showUnitMenu(anchor: View, unit: UnitModel) {
        // Both flags are required. A level with VIEW but without EXEC_REPORTS fails the mask test,
        // and a null level counts as 0 and fails too.
        val reportAccess = AccessFlags.VIEW.value or AccessFlags.EXEC_REPORTS.value
        // Report templates are offered only when the presenter says groups cannot be created; the
        // location argument is true only when the unit has a location.
        PopupMenus.showUnitInfoMenu(
            anchor,
            unit.hasCommands,
            unit.hasReportTemplates && !groupsPresenter.canCreateGroup(),
            unit.location != null,
            (unit.userAccessLevel ?: 0L) and reportAccess == reportAccess,
        ) { menuItem ->
            clickListener.onItemClick(unit, menuItem.itemId)
            true
        }
    }
}
