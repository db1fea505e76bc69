/*
 * Commands a presenter sends to the map screen, from settings and the clustering prompt to camera
 * moves given as latitude, longitude and an integer zoom. The tap callbacks carry the zoom level
 * as well.
 */
package app.tracking

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Settings

/** The map screen as MapPresenter2 drives it. */
interface BaseMapView : MvpView {
    fun showSettings(settings: Settings)
    fun showClusteringPrompt()
    fun showLocation(location: Location)
    fun moveTo(lat: Double, lon: Double, zoom: Int)
    fun animateTo(lat: Double, lon: Double, zoom: Int)
    fun reset()
    fun onMapLongClick(lat: Double, lon: Double, zoom: Int)
    fun onMapShortTap(lat: Double, lon: Double, zoom: Int)
    fun onUnitTracesChanged()
}
