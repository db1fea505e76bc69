/*
 * Parcelable enum of the four kinds of list item. It is parceled by constant name and read back
 * with valueOf.
 */
package app.dialogs

import android.os.Parcel
import android.os.Parcelable

enum class ItemType(private val code: Int) : Parcelable {
    UNITS(0),
    GROUPS(1),
    GEOFENCES(2),
    GEOFENCES_GROUPS(3);

    /**
     * Writes the name, not code. Renaming a constant makes parcels written under the old name
     * throw in valueOf.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ItemType> = ItemTypeCreator()
    }

    class ItemTypeCreator : Parcelable.Creator<ItemType> {
        /**
         * Throws if the string is null or matches no constant.
         */
        override fun createFromParcel(parcel: Parcel): ItemType = valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<ItemType?> = arrayOfNulls(size)
    }
}
