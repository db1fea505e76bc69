/*
 * Orders sensors by name ignoring case, lowercasing with Locale.ROOT so the order stays the same
 * on every device locale.
 */
package app.unitcard

import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import java.util.Locale

class SensorNameComparator : Comparator<UnitCardConfigurationDomain.Sensor> {
    override fun compare(first: UnitCardConfigurationDomain.Sensor, second: UnitCardConfigurationDomain.Sensor): Int {
        return compareValues(
            first.name.lowercase(Locale.ROOT),
            second.name.lowercase(Locale.ROOT)
        )
    }
}
