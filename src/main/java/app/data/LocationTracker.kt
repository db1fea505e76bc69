package app.data

import com.jalberix.bravaro.domain.entities.Location

interface LocationTracker {
    fun startTracking()
    /**
     * The result is nullable, so callers must handle having no location.
     */
    fun getLocation(): Location?
    fun stopTracking()
}
