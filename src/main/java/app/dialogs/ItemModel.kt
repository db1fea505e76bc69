/*
 * Parcelable list entry, built from a group, a geofence or a geofence group, or read back from a
 * parcel. The Parcel constructor and writeToParcel must stay mirror images: same fields, same
 * order, same presence flags. The companion holds the factories and the CREATOR that Android looks
 * up when unparceling.
 */
package app.dialogs

import android.os.Parcel
import android.os.Parcelable
import model.GeoFence2
import app.model.GroupModel
import app.result.Named
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * List entry for a unit, group, geofence or geofence group. resourceId and type live outside the
 * constructor, so data-class equals and copy leave them out; the parcel carries resourceId only.
 */
data class ItemModel(
    val id: Long,
    override val name: String,
    val iconUrl: String? = null,
    val itemType: ItemType? = null,
    val itemIds: List<Long>? = null,
    val isChecked: Boolean = false
) : Named(), Parcelable {

    var resourceId: Long? = null
    var type: Int? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * made on the other, or later fields are read from the wrong offsets.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        name = parcel.readString()!!,
        iconUrl = parcel.readString(),
        itemType = parcel.readInt().let { hasValue ->
            if (hasValue == 0) null else ItemType.CREATOR.createFromParcel(parcel)
        },
        itemIds = if (parcel.readInt() != 0) {
            // A size is only written when the presence flag is 1, so it is read only inside this
            // branch. For example, ids [4, 9] arrive as 1, 2, 4, 9.
            val size = parcel.readInt()
            ArrayList<Long>(size).apply {
                repeat(size) { add(parcel.readLong()) }
            }
        } else null,
        isChecked = parcel.readInt() != 0
    ) {
        // resourceId is the last value written, so it is read in the init body, after the primary
        // constructor has consumed the rest.
        resourceId = if (parcel.readInt() != 0) parcel.readLong() else null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)

        // A 1 or 0 flag comes before each nullable field so the reader knows whether a value
        // follows. The run returns the Unit result of writeToParcel, which is non-null, so the
        // elvis runs only when itemType is null.
        itemType?.run {
            parcel.writeInt(1)
            writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)

        // Same here: forEach returns Unit, so the 0 flag is written only when itemIds is null.
        itemIds?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { parcel.writeLong(it) }
        } ?: parcel.writeInt(0)

        parcel.writeInt(if (isChecked) 1 else 0)
        resourceId?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    /**
     * Each factory fills itemType, so the list can tell the four sources apart.
     */
    companion object ItemModelFactory {

        fun fromGroup(group: GroupModel): ItemModel = ItemModel(
            id = group.id,
            name = group.name,
            iconUrl = group.icon,
            itemType = ItemType.GROUPS,
            itemIds = group.itemIds
        )

        fun fromGeoFence(geoFence: GeoFence2): ItemModel = ItemModel(
            id = geoFence.id,
            name = geoFence.name,
            iconUrl = geoFence.icon,
            itemType = ItemType.GEOFENCES
        ).also {
            // Set after construction; type is never parceled, so it is lost when the model is read
            // back.
            it.type = geoFence.type
            it.resourceId = geoFence.resourceId
        }

        /**
         * A geofence group has no icon and no type. Its id comes from geoFencesGroupId.
         */
        fun fromGeoFencesGroup(geoFence: GeoFencesGroup): ItemModel = ItemModel(
            id = geoFence.geoFencesGroupId,
            name = geoFence.name,
            iconUrl = null,
            itemType = ItemType.GEOFENCES_GROUPS
        ).also {
            it.resourceId = geoFence.resourceId
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ItemModel> = ItemModelCreator()
    }

    class ItemModelCreator : Parcelable.Creator<ItemModel> {
        override fun createFromParcel(parcel: Parcel): ItemModel = ItemModel(parcel)
        override fun newArray(size: Int): Array<ItemModel?> = arrayOfNulls(size)
    }
}
