/*
 * Checks how Sensor presents readings. A digital sensor turns "1" and "0" into the state names
 * held in its metrics text. A measured value is rounded to two decimals without trailing zeros. An
 * interval description is found for a value by its lower bound.
 */
package com.jalberix.bravaro.domain.entities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SensorValuesTest {

    /**
     * The test expects this sensor, with metrics "On/Off", to count as digital.
     */
    private val ignition = Sensor(unitId = 1L, sensorId = 1L, name = "Ignition", type = "engine operation", metrics = "On/Off")

    @Test
    fun digitalSensorShowsItsStateNames() {
        assertTrue(ignition.isDigital())
        assertEquals("On", ignition.valueForDigital("1"))
        assertEquals("Off", ignition.valueForDigital("0"))
        assertEquals("n/a", ignition.valueForDigital("n/a"))
        // With metrics "l" there are no state names, so the raw "1" comes back unchanged.
        assertEquals("1", ignition.copy(metrics = "l").valueForDigital("1"))
    }

    @Test
    fun measuredValueIsRoundedAndIntervalTextFound() {
        val fuel = Sensor(
            unitId = 1L, sensorId = 2L, type = "fuel level", metrics = "l",
            intervalDescriptions = listOf(
                Sensor.IntervalDescription("0", 0xFF0000, "Low"),
                Sensor.IntervalDescription("20", 0x00FF00, "Normal")
            )
        )
        assertFalse(fuel.isDigital())
        // "12.345" rounds to "12.35", and "12.50" loses its trailing zero to become "12.5". Text
        // that is not a number, such as "abc", is returned as given.
        assertEquals("12.35", fuel.formatedValue("12.345"))
        assertEquals("12.5", fuel.formatedValue("12.50"))
        assertEquals("abc", fuel.formatedValue("abc"))
        // 19.9 lies at or above the "0" bound but below "20", so it gets "Low". Exactly 20 gets
        // "Normal". -1 is below every bound and an empty string is not a number, so both give "".
        assertEquals("Low", fuel.textForInterval("19.9"))
        assertEquals("Normal", fuel.textForInterval("20"))
        assertEquals("", fuel.textForInterval("-1"))
        assertEquals("", fuel.textForInterval(""))
    }
}
