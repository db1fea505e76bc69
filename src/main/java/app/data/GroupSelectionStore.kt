package app.data

import com.jalberix.bravaro.domain.entities.Group

interface GroupSelectionStore {
    /**
     * unitId is nullable, so it may be passed as null.
     */
    fun setGroupsVisible(groupId: Long, unitId: Long?)
    fun setSelected(state: Int, selected: Map<Group, Boolean>)
    fun reset()
}
