/*
 * Operations the groups screen calls on its presenter, covering loading, refresh, search,
 * location, and moving and deleting groups. canCreateGroup helps gate a row's delete entry, and
 * deleteGroup runs after the adapter drops a group locally.
 */
package app.groups

import app.model.UnitModel
import app.mvp.MvpPresenter

interface GroupsPresenter : MvpPresenter<GroupsView> {
    fun loadGroups()
    fun loadGroupsItems(loadLocation: Boolean = true)

    fun onBack()
    /** Loads the groups; with loading the list shows its spinner meanwhile. */
    fun setLoading(loading: Boolean)
    fun onRefresh()
    fun onAddGroup()
    fun onNewGroup()
    fun onGroupEdit(groupItem: UnitModel)

    fun deleteGroups(selectedGroups: LongArray)

    fun onSearchClosed()

    fun onSearchQueryChanged(newText: String)

    fun setCoordinates(latitude: Double?, longitude: Double?)
    fun moveGroup(groupId: Long?, unitId: Long?)

    fun openGroup(groupItem: UnitModel)
    fun onDetach()
    fun canCreateGroup(): Boolean
    fun deleteGroup(groupId: Long)
}
