/*
 * Holds a group list and an integer state, writes both to a Bundle and reads them back, and passes
 * the list to the view only when the state is 2.
 */
package app.groups

import android.os.Bundle
import app.model.GroupModel
import app.state.StateStore

class GroupsState : StateStore<GroupsView> {
    private var groups: ArrayList<GroupModel> = ArrayList()
    private var state = 0

    override fun restore(savedInstanceState: Bundle?): StateStore<GroupsView>? {
        // A null bundle returns null instead of this; a missing list becomes empty and a missing
        // state becomes 0.
        if (savedInstanceState == null) return null
        groups = savedInstanceState.getParcelableArrayList(KEY_GROUPS) ?: ArrayList()
        state = savedInstanceState.getInt(KEY_STATE, 0)
        return this
    }

    override fun save(outState: Bundle) {
        outState.putParcelableArrayList(KEY_GROUPS, groups)
        outState.putInt(KEY_STATE, state)
    }

    override fun applyTo(provider: GroupsView?, retainInstance: Boolean) {
        // Any state other than 2, or a null view, leaves the view unchanged; retainInstance is not
        // read.
        if (state != 2 || provider == null) return
        provider.showGroups(groups)
    }

    companion object {

        /**
         * The class-name prefix keeps these keys apart from keys written by other classes.
         */
        private val KEY_GROUPS = GroupsState::class.java.name + "KeyGroups"
        private val KEY_STATE = GroupsState::class.java.name + "KeyState"
    }


}
