package model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.geofences.GeoFenceType

/**
 * A geofence as screens show it: its resource, name, description, icon, shape type and whether
 * it is visible on the map.
 */
class GeoFence2(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String? = null,
    val icon: String? = null,
    val type: Int? = null,
    var isVisible: Boolean = true
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(resourceId)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(icon)
        parcel.writeValue(type)
        parcel.writeInt(if (isVisible) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * A placeholder geofence with no id and no name.
         */
        fun empty(): GeoFence2 = GeoFence2(0L, 0L, "")

        /**
         * The icon of a geofence shape type: 1 a line, 3 a circle, any other a polygon.
         */
        @DrawableRes
        fun iconByType(type: Int): Int = when (type) {
            1 -> GeoFenceType.LINE
            3 -> GeoFenceType.CIRCLE
            else -> GeoFenceType.POLYGON
        }.iconRes

        @JvmField
        val CREATOR: Parcelable.Creator<GeoFence2> = object : Parcelable.Creator<GeoFence2> {
            override fun createFromParcel(parcel: Parcel): GeoFence2 = GeoFence2(
                id = parcel.readLong(),
                resourceId = parcel.readLong(),
                name = parcel.readString().orEmpty(),
                description = parcel.readString(),
                icon = parcel.readString(),
                type = parcel.readValue(Int::class.java.classLoader) as Int?,
                isVisible = parcel.readInt() == 1
            )

            override fun newArray(size: Int): Array<GeoFence2?> = arrayOfNulls(size)
        }
    }
}
