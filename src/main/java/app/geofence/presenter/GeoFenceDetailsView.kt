package app.geofence.presenter

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import model.GeoFence2

/** The geofence details screen as its presenter drives it. */
interface GeoFenceDetailsView : MvpView {
    fun setVisibility(visible: Boolean)
    fun showGeoFenceWithVisibility(geoFence: GeoFence2, visible: Boolean)
    fun showAddress(address: String)
    /** The resource's measure system: 0 metric, 1 US, 2 imperial. */
    fun showMeasure(measure: Int)
    fun updateGroups(groups: List<GeoFencesGroup>)
    fun setLoading()
    fun showGeoFenceDetails(details: GeoFenceDetails)
    fun showUpdatedGeoFence(geoFence: GeoFence2, visible: Boolean)
    fun showCopyGeoFenceError()
    fun showCopiedGeoFence(geoFence: GeoFence2)
}
