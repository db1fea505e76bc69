/*
 * Geofences presenter contract adding visibility, editability and reload to screen events.
 */
package app.geofences

import app.ui2.ScreenEvents
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface GeoFencesContract : MvpPresenter<GeoFencesView>, ScreenEvents {
		fun setVisible(visible: Boolean)
		fun setEditable(editable: Boolean)
		fun reload()
}
