package app.geofences

import app.ui2.NetworkStateView

interface GeoFencesView : NetworkStateView {
	fun showEmpty()

	/**
	 * GeoFencesPresenter.reload only passes page index 0 or 1.
	 */
	fun setTab(tab: Int)

	fun showLoading()

	/**
	 * Access flags keyed by Long id.
	 */
	fun showAccess(access: Map<Long, Boolean>)

	fun showError()
}
