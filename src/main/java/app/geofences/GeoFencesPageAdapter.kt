/*
 * Two-page pager for the geofences screen. Position 0 roots its router with a geofence list
 * controller, and any other position with a groups controller. Each controller is kept in a
 * position-keyed map, and the host controller must be a GeoFencesFragment. The map lets the host
 * show one page and hide the rest, send a search query or camera-position filter to the current
 * page, or set every page's network state at once.
 */
package app.geofences

import app.ui2.MessageView
import app.ui2.NetworkStateView
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import mapobjects.CameraPosition2
import app.geofences.ui.GeoFenceListFragment as GeoFencesController
import ui.GeoFenceListFragment as GeoFencesGroupsController

class GeoFencesPagerAdapter(private val controller: Controller): RouterPagerAdapter(controller) {
	/**
	 * Written only by configureRouter, so the later methods reach only pages the pager has already
	 * set up.
	 */
	private var fragments = mutableMapOf<Int, Controller>()

	interface GeoFencesDependent {
		fun applyPageFilter(cameraPosition: CameraPosition2?)

		fun setPageVisible(visible: Boolean)
	}
	override fun getCount(): Int {
		return 2
	}

	override fun getPageTitle(position: Int): CharSequence {
		val title: String = when (position) {
			0 -> controller.applicationContext!!.getString(R.string.geofences)
			1 -> controller.applicationContext!!.getString(R.string.tab_groups)
			else -> throw IllegalArgumentException("No such tab")
		}
		return title.toString()
	}

	override fun configureRouter(router: Router, position: Int) {
		if (!router.hasRootController()) {
			// A fresh router gets a new controller; a router that already has a root reuses the
			// controller it holds under that position's tag.
			fragments[position] = when (position) {
				// Both pages require the host to be a GeoFencesFragment, otherwise the
				// cast throws.
				0 -> GeoFencesController(controller as GeoFencesFragment)
				else -> GeoFencesGroupsController(controller as GeoFencesFragment)
			}
		} else {
			fragments[position] = when (position) {
				0 -> router.getControllerWithTag("GeoFencesController") as GeoFencesController<GeoFencesFragment>
				else -> router.getControllerWithTag(
					"GeoFencesGroupsController"
				) as GeoFencesGroupsController<GeoFencesFragment>
			}
		}
		// The restored branch above looks controllers up by these same tags, so the two lists must
		// match.
		val tag = when (position) {
			0 -> "GeoFencesController"
			else -> "GeoFencesGroupsController"
		}

		router.setRoot(
				RouterTransaction
						.with(fragments[position]!!)
						.tag(tag)
						.pushChangeHandler(FadeChangeHandler(false))
						.popChangeHandler(FadeChangeHandler(false))
		)
		router.rebindIfNeeded()
	}

	/**
	 * The pager starts on this tab: its page is shown and the other configured pages hidden.
	 */
	fun initialize(currentTab: Int) {
		selectTab(currentTab)
	}

	fun selectTab(target: Int) {
		for ((index, controller) in fragments) {
			if (controller is NetworkStateView) {
				// With target 1, page 1 is marked available and visible and page 0 is not; pages
				// that are not NetworkStateViews are skipped entirely.
				val isVisible = index == target
				(controller as NetworkStateView).setNetworkAvailable(isVisible)
				val dependent = controller as? GeoFencesDependent
				if (dependent != null) {
					dependent.setPageVisible(isVisible)
				}
			}
		}
	}

	/**
	 * Only the current tab's page gets the query, and it must also be a MessageView.
	 */
	fun applyQuery(query: String, currentTab: Int) {
		for ((index, controller) in fragments) {
			if (controller is GeoFencesDependent && index == currentTab) {
				(controller as MessageView).showText(query)
			}
		}
	}

	fun applyFilterResult(currentTab: Int, result: CameraPosition2?) {
		for ((index, controller) in fragments) {
			// The result may be null and is passed on unchanged; pages that aren't
			// GeoFencesDependent are ignored.
			val dependent = controller as? GeoFencesDependent
			if (dependent != null && index == currentTab) {
				dependent.applyPageFilter(result)
			}
		}
	}

	fun setAllVisible(visible: Boolean) {
		// Unlike selectTab, this ignores the current tab and leaves setPageVisible untouched.
		for ((_, controller) in fragments) {
			if (controller is NetworkStateView) {
				(controller as NetworkStateView).setNetworkAvailable(visible)
			}
		}
	}
}
