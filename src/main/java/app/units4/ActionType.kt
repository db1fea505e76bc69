package app.units4

import app.model.UnitModel
import app.mvp.MvpPresenter
import mapobjects.CameraPosition2

/** The units map tab's presenter. */
interface ActionType : MvpPresenter<UnitsMapView> {
    /** The camera the user left the map at, kept while the tab is rebuilt; null = frame the units. */
    val cameraPosition: CameraPosition2?

    fun setCameraPosition(position: CameraPosition2?)
    /** Opens the unit picked on the map or in the list. */
    fun selectUnit(unitId: Long, name: String, unit: UnitModel?)
    /** Loads the units again. */
    fun refreshMap()
    /** The map is shown: loads the units and follows their updates. */
    fun showMap()
    /** Tells the view when the app works offline. */
    fun showOfflineMessage()
}
