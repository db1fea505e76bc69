package app.model

import app.adapter.ExpandableItem
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A unit group as screens show it, with its units and whether the user may edit or delete it.
 * It goes into a Parcel as one serialized value.
 */
class GroupModel(
    val id: Long,
    val groupId: Long?,
    val name: String,
    val iconUrl: String? = null,
    val units: MutableList<UnitModel> = mutableListOf(),
    val unitIds: MutableList<Long> = mutableListOf(),
    val canEdit: Boolean = false,
    val canDelete: Boolean = false
) : Parcelable, Serializable, ExpandableItem<UnitModel> {

    val icon: String?
        get() = iconUrl

    override val children: List<UnitModel>
        get() = units

    override val expandKey: Any?
        get() = groupId

    val itemIds: List<Long>
        get() = unitIds

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(this)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * The row that stands for the promo card at the top of the list.
         */
        fun promoItem(): GroupModel = GroupModel(id = 0L, groupId = null, name = "")

        @JvmField
        val CREATOR: Parcelable.Creator<GroupModel> = object : Parcelable.Creator<GroupModel> {
            override fun createFromParcel(parcel: Parcel): GroupModel = parcel.readSerializable() as GroupModel

            override fun newArray(size: Int): Array<GroupModel?> = arrayOfNulls(size)
        }
    }
}
