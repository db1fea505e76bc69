/*
 * Abstract base for geofence screens built on BaseViewStateFragment: it passes the no-argument and
 * Bundle constructors straight through and leaves opening a geofence to each subclass.
 */
package app.geofences

import android.os.Bundle
import app.ui2.BaseViewStateFragment
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import model.GeoFence2
import ui.GeoFenceListItem

abstract class GeoFenceBasePresenter<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> : BaseViewStateFragment<V, P, VS> {
	constructor() : super()

	constructor(args: Bundle) : super(args)

	fun onItemSelected(item: GeoFenceListItem) {

	}

	abstract fun openGeoFence(geoFence: GeoFence2)
}
