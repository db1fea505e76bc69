/*
 * Checks that the JSON column converters round-trip Long-keyed maps and lists and write Long keys
 * as JSON string keys. A null or empty column must read as an empty map, and serializing null must
 * give null.
 */
package app.json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConvertersTest {

    @Test
    fun columnsRoundTripWithLongKeysAndEmptyColumnsReadAsEmptyMaps() {
        val pairs = mapOf(7L to ("a" to "b"))
        assertEquals(pairs, LongPairMapConverter.deserialize(LongPairMapConverter.serialize(pairs)))
        val doubles = mapOf(5L to 1.5)
        // Long keys become JSON object keys, hence the quoted 5.
        assertEquals("{\"5\":1.5}", LongDoubleMapConverter.serialize(doubles))
        assertEquals(doubles, LongDoubleMapConverter.deserialize("{\"5\":1.5}"))
        assertEquals(listOf(3L, 4L), LongListConverter.deserialize(LongListConverter.serialize(listOf(3L, 4L))!!))

        assertEquals(emptyMap<String, String>(), StringMapConverter.deserialize(""))
        assertEquals(emptyMap<Long, Double>(), LongDoubleMapConverter.deserialize(null))
        assertNull(StringMapConverter.serialize(null))
    }
}
