package ui

import android.os.Bundle
import app.state.StateStore
import model.GeoFence2

/**
 * The groups page's selection: a geofence or a group (never both) and its row. The page reads it
 * back itself when the next list arrives, so applying it to the view does nothing. A restored
 * group keeps its id, resource, name and description, which is what the page matches it by.
 */
class GeoFenceListState : StateStore<GeoFenceListMvpView> {
    private var position = -1
    private var selectedGeoFence: GeoFence2? = null
    private var selectedGroup: GeoFenceGroup? = null

    fun setPosition(position: Int) {
        this.position = position
    }

    fun getSelectedPosition(): Int = position

    fun setSelectedGeoFence(geoFence: GeoFence2?) {
        selectedGeoFence = geoFence
    }

    fun getSelectedGeoFence(): GeoFence2? = selectedGeoFence

    fun setSelectedGroup(group: GeoFenceGroup?) {
        selectedGroup = group
    }

    fun getSelectedGroup(): GeoFenceGroup? = selectedGroup

    @Suppress("DEPRECATION")
    override fun restore(bundle: Bundle?): StateStore<GeoFenceListMvpView>? {
        if (bundle == null) return null
        position = bundle.getInt(KEY_POSITION, -1)
        selectedGeoFence = bundle.getParcelable(KEY_GEOFENCE)
        selectedGroup = if (bundle.containsKey(KEY_GROUP_ID)) {
            GeoFenceGroup(
                bundle.getLong(KEY_GROUP_ID),
                bundle.getLong(KEY_GROUP_RESOURCE_ID),
                bundle.getString(KEY_GROUP_NAME).orEmpty(),
                bundle.getString(KEY_GROUP_DESCRIPTION)
            )
        } else null
        return this
    }

    override fun save(out: Bundle) {
        out.putInt(KEY_POSITION, position)
        out.putParcelable(KEY_GEOFENCE, selectedGeoFence)
        selectedGroup?.let {
            out.putLong(KEY_GROUP_ID, it.id)
            out.putLong(KEY_GROUP_RESOURCE_ID, it.resourceId)
            out.putString(KEY_GROUP_NAME, it.name)
            out.putString(KEY_GROUP_DESCRIPTION, it.description)
        }
    }

    override fun applyTo(view: GeoFenceListMvpView?, isRestored: Boolean) {
    }

    private companion object {
        val PREFIX = GeoFenceListState::class.java.name
        val KEY_POSITION = "$PREFIX.position"
        val KEY_GEOFENCE = "$PREFIX.geoFence"
        val KEY_GROUP_ID = "$PREFIX.groupId"
        val KEY_GROUP_RESOURCE_ID = "$PREFIX.groupResourceId"
        val KEY_GROUP_NAME = "$PREFIX.groupName"
        val KEY_GROUP_DESCRIPTION = "$PREFIX.groupDescription"
    }
}
