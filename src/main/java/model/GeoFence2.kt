package model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.geofences.GeoFenceType
import app.result.Named
import java.io.Serializable

/**
 * A geofence as screens show it: its resource, name, description, icon, shape type, whether
 * it is visible on the map, and its bounds (longitudes minX/maxX, latitudes minY/maxY) when known.
 */
class GeoFence2(
    val id: Long,
    val resourceId: Long,
    override val name: String,
    val description: String? = null,
    val icon: String? = null,
    val type: Int? = null,
    var isVisible: Boolean = true,
    val minX: Double? = null,
    val minY: Double? = null,
    val maxX: Double? = null,
    val maxY: Double? = null
) : Named(), Parcelable, Serializable {

    /** The icon drawable of this geofence's shape type. */
    @DrawableRes
    fun iconResId(): Int = iconByType(type ?: 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(resourceId)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(icon)
        parcel.writeValue(type)
        parcel.writeInt(if (isVisible) 1 else 0)
        parcel.writeValue(minX)
        parcel.writeValue(minY)
        parcel.writeValue(maxX)
        parcel.writeValue(maxY)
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
                isVisible = parcel.readInt() == 1,
                minX = parcel.readValue(Double::class.java.classLoader) as Double?,
                minY = parcel.readValue(Double::class.java.classLoader) as Double?,
                maxX = parcel.readValue(Double::class.java.classLoader) as Double?,
                maxY = parcel.readValue(Double::class.java.classLoader) as Double?
            )

            override fun newArray(size: Int): Array<GeoFence2?> = arrayOfNulls(size)
        }
    }
}
