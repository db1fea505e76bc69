/*
 * Holds a template's id, item type, name, resource id and five optional lists of bound ids, and
 * moves it through a Parcel by hand. writeToParcel and CREATOR must handle fields in exactly the
 * same order: id, item type, name, resource id, three nullable long lists, then two string lists.
 * If one side changes without the other, every later field is read from the wrong bytes. Named
 * supplies the shared name contract, which this class meets by overriding name.
 */
package app.dialogs

import android.os.Parcel
import android.os.Parcelable
import app.result.Named

data class TemplateModel(
        val id: Long,
        val itemType: ItemType,
        override val name: String,
        val resourceId: Long,
        val unitBindings: List<Long>?,
        val groupsBindings: List<Long>?,
        val unitsByGroupBindings: List<Long>?,
        val geoFencesBindings: List<String>?,
        val geoFencesGroupBindings: List<String>?,
) : Named(), Parcelable {
    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        // The enum writes itself, and ItemType.CREATOR reads it back in the same place.
        itemType.writeToParcel(out, flags)
        // Name is non-null here, which lets the reader use !!.
        out.writeString(name)
        out.writeLong(resourceId)
        // Each long list is written as a presence flag, then its size and values
        if (unitBindings == null) {
            // A flag of 0 means null. For example, listOf(5L, 9L) writes 1, 2, 5, 9, while an
            // empty list writes 1, 0 and reads back as empty, not null.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(unitBindings.size)
            for (value in unitBindings) {
                out.writeLong(value)
            }
        }
        if (groupsBindings == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(groupsBindings.size)
            for (value in groupsBindings) {
                out.writeLong(value)
            }
        }
        if (unitsByGroupBindings == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(unitsByGroupBindings.size)
            for (value in unitsByGroupBindings) {
                out.writeLong(value)
            }
        }
        // Parcel's string-list methods encode null themselves, so no flag is written;
        // createStringArrayList gives null back for null.
        out.writeStringList(geoFencesBindings)
        out.writeStringList(geoFencesGroupBindings)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateModel> = object : Parcelable.Creator<TemplateModel> {
            // Kotlin evaluates named arguments in the order written, so this argument list is also
            // the read order and must match writeToParcel.
            override fun createFromParcel(parcel: Parcel) = TemplateModel(
                    id = parcel.readLong(),
                    itemType = ItemType.CREATOR.createFromParcel(parcel),
                    name = parcel.readString()!!,
                    resourceId = parcel.readLong(),
                    unitBindings = if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        // Sized up front, since the count is known before the values are read.
                        ArrayList<Long>(size)
                                .apply {
                                    repeat(size) {
                                        add(parcel.readLong())
                                    }
                                }
                    },
                    groupsBindings = if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        ArrayList<Long>(size)
                                .apply {
                                    repeat(size) {
                                        add(parcel.readLong())
                                    }
                                }
                    },
                    unitsByGroupBindings = if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        ArrayList<Long>(size)
                                .apply {
                                    repeat(size) {
                                        add(parcel.readLong())
                                    }
                                }
                    },
                    geoFencesBindings = parcel.createStringArrayList(),
                    geoFencesGroupBindings = parcel.createStringArrayList()
            )

            // Required by Parcelable.Creator for typed arrays; every slot starts null.
            override fun newArray(size: Int): Array<out TemplateModel?> = arrayOfNulls(size)
        }
    }
}
