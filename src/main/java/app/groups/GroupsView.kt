/*
 * Display operations the presenter drives: progress, refreshing, empty state, the group list,
 * location and editability.
 */
package app.groups

import app.model.GroupModel
import app.ui2.NetworkStateView

interface GroupsView : NetworkStateView {
    fun showProgress()
    fun hideProgress()
    fun setRefreshing(refreshing: Boolean)
    fun showEmptyState()
    fun showGroups(groups: List<GroupModel>)
    fun moveToLocation(latitude: Double, longitude: Double)

    fun setEditable(editable: Boolean)
}
