/*
 * Parcelable holder for a time value and a SimpleTimeZone, used by SavedViewState to put a
 * ServerTime into a Bundle. The time zone travels as a Java serialized object.
 */
package app.dialogs

import android.os.Parcel
import android.os.Parcelable
import java.util.SimpleTimeZone

data class ServerTimeModel(
    val time: Long,
    val timeZone: SimpleTimeZone
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes: the long first, then the serialized zone.
     */
    constructor(parcel: Parcel) : this(
        time = parcel.readLong(),
        timeZone = parcel.readSerializable() as SimpleTimeZone
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
        parcel.writeSerializable(timeZone)
    }

    override fun describeContents(): Int = 0

    companion object {

        /**
         * This static CREATOR is what getParcelable uses to rebuild the model.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ServerTimeModel> = ServerTimeModelCreator()

    }

    class ServerTimeModelCreator : Parcelable.Creator<ServerTimeModel> {
        override fun createFromParcel(parcel: Parcel): ServerTimeModel = ServerTimeModel(parcel)
        override fun newArray(size: Int): Array<ServerTimeModel?> = arrayOfNulls(size)
    }
}
