package app.database

import androidx.room.TypeConverter
import app.json.LongPairMapConverter
import app.json.StringMapConverter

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
}
