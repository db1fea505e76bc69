/*
 * Pairs of Room type converters that turn map, list and unit-property fields into string columns
 * and back, each delegating to an app.json converter.
 */
package app.database

import androidx.room.TypeConverter
import app.json.LongPairMapConverter
import app.json.StringMapConverter
import app.json.LongListConverter
import app.json.UnitPropertyConverter
import com.jalberix.bravaro.data.model.item.UnitPropertyData

/**
 * Registers the app.json column converters with Room.
 */
class RoomConverters {
    @TypeConverter
    fun fromStringMap(map: Map<String, String>?): String? = StringMapConverter.serialize(map)

    @TypeConverter
    fun toStringMap(s: String?): Map<String, String> = StringMapConverter.deserialize(s)

    @TypeConverter
    fun fromLongPairMap(map: Map<Long, Pair<String, String>>?): String? = LongPairMapConverter.serialize(map)

    @TypeConverter
    fun toLongPairMap(s: String?): Map<Long, Pair<String, String>> = LongPairMapConverter.deserialize(s)

    /**
     * A null property stays null in both directions, so it is stored as a NULL column and read
     * back as null.
     */
    @TypeConverter
    fun fromUnitProperty(property: UnitPropertyData?): String? = property?.let { UnitPropertyConverter.serialize(it) }

    @TypeConverter
    fun toUnitProperty(s: String?): UnitPropertyData? = s?.let { UnitPropertyConverter.deserialize(it) }

    @TypeConverter
    fun fromLongList(list: List<Long>?): String? = list?.let { LongListConverter.serialize(it) }

    /**
     * A NULL column reads back as an empty list rather than null, so a list saved as null returns
     * as emptyList().
     */
    @TypeConverter
    fun toLongList(s: String?): List<Long> = s?.let { LongListConverter.deserialize(it) } ?: emptyList()
}
