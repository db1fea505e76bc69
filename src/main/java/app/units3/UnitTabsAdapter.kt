/*
 * Pager adapter with two tabs, unit info at position 0 and unit history at 1, each in its own
 * Conductor router. The first time a router is configured, its tab controller is built from the
 * host controller's args. After that it is found again by the tag set as root. tabControllers
 * records the controllers by position so the network-availability flag can be switched for all
 * tabs or for one.
 */
package app.units3

import android.view.ViewGroup
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import app.eventlist.UnitHistoryFragment
import app.unit.info.UnitInfoFragment
import app.ui2.NetworkStateView

class UnitTabsAdapter(
    private val controller: Controller
) : RouterPagerAdapter(controller) {

    /**
     * Maps position to tab controller. Each configureRouter call overwrites the entry, and nothing
     * here removes it, since destroyItem does nothing.
     */
    val tabControllers = mutableMapOf<Int, Controller>()

    override fun configureRouter(router: Router, position: Int) {
        if (!router.hasRootController()) {
            val tabController = if (position == 0) {
                val unitId = controller.args.getLong("UnitId")
                val unitName = controller.args.getString("UnitName")
                val fromMap = controller.args.getBoolean("IsFromMap")
                UnitInfoFragment(unitId, unitName, fromMap)
            } else {
                val unitId = controller.args.getLong("UnitId")
                val unitName = controller.args.getString("UnitName")
                // The host controller must be a UnitController, or this cast throws.
                UnitHistoryFragment(unitId, unitName, controller as UnitController)
            }
            tabControllers[position] = tabController
        } else {
            // A router that already has a root is searched by the same tag that setRoot assigns
            // below, so the existing tab controller is reused.
            val tabController = if (position == 0) {
                router.getControllerWithTag("UnitInfoController") as UnitInfoFragment
            } else {
                @Suppress("UNCHECKED_CAST")
                router.getControllerWithTag("UnitHistoryController") as UnitHistoryFragment<UnitController>
            }
            tabControllers[position] = tabController
        }

        // setRoot runs on every configure, also when the root was found by tag, with fade handlers
        // for both push and pop.
        if (position == 0) {
            tabControllers[position]?.let {
                val pushHandler = RouterTransaction.with(it).tag("UnitInfoController").popChangeHandler(FadeChangeHandler(false)).pushChangeHandler(FadeChangeHandler(false))
                router.setRoot(pushHandler)
            }
        } else {
            tabControllers[position]?.let {
                val pushHandler = RouterTransaction.with(it).tag("UnitHistoryController").popChangeHandler(FadeChangeHandler(false)).pushChangeHandler(FadeChangeHandler(false))
                router.setRoot(pushHandler)
            }
        }
        router.rebindIfNeeded()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        var title: String
        // Returns null while there is no activity; any position other than 0 or 1 throws.
        controller.activity?.let {
            title = when (position) {
                0 -> it.getString(R.string.page_title_info)
                1 -> it.getString(R.string.tab_history)
                else -> throw IllegalArgumentException("No such tab")
            }
            return title
        }
        return null
    }

    override fun getCount(): Int = 2

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = Unit

    fun deactivateAllTabs() {
        tabControllers.entries.forEach {
            (it.value as? NetworkStateView)?.setNetworkAvailable(false)
        }
    }

    /**
     * Only the tab at position gets true. For example, activateTab(1) sets the info tab to false
     * and the history tab to true. Controllers that are not NetworkStateView are skipped.
     */
    fun activateTab(position: Int) {
        tabControllers.entries.forEach {
            (it.value as? NetworkStateView)?.setNetworkAvailable(it.key == position)
        }
    }
}
