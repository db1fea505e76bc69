/*
 * Checks NaturalOrderComparator: digit runs compare by value, so Truck 2 precedes Truck 10, and
 * Truck 2 sorts before Truck 02; a is expected to compare to a00 as -2.
 */
package app.result

import org.junit.Assert.assertEquals
import org.junit.Test

class NaturalOrderComparatorTest {

    private val comparator = NaturalOrderComparator()

    @Test
    fun digitRunsCompareAsNumbersAndLeadingZerosBreakTies() {
        val names = listOf("Truck 10", "Truck 2", "Truck 1", "Truck 02", "Bus")
        assertEquals(listOf("Bus", "Truck 1", "Truck 2", "Truck 02", "Truck 10"), names.sortedWith(comparator))
        assertEquals(-2, comparator.compare("a", "a00"))
    }
}
