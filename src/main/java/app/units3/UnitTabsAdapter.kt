package app.units3

import android.view.ViewGroup
import br.rastreasul.rastreasul.R
import d6.d_2
import d6.j_2
import d6.k_2
import e6.b_2
import g6.a_2
import app.eventlist.UnitHistoryController
import app.unit.info.UnitInfoController
import app.ui2.BaseMvpView

class UnitTabsAdapter(
    private val controller: d_2
) : a_2(controller) {

    val tabControllers = mutableMapOf<Int, d_2>()

    /**
     * When v() is false, builds a new controller from the parent's arguments; otherwise looks it
     * up by tag. These tags must match the ones passed to k() below.
     */
    override fun configureRouter(router: j_2, position: Int) {
        if (!router.v()) {
            val tabController = if (position == 0) {
                val unitId = controller.h4().getLong("UnitId")
                val unitName = controller.h4().getString("UnitName")
                val fromMap = controller.h4().getBoolean("IsFromMap")
                UnitInfoController(unitId, unitName, fromMap)
            } else {
                val unitId = controller.h4().getLong("UnitId")
                val unitName = controller.h4().getString("UnitName")
                // Throws ClassCastException if the parent controller is not a UnitController.
                UnitHistoryController(unitId, unitName, controller as UnitController)
            }
            // The map keeps one entry per position, replaced each time this runs.
            tabControllers[position] = tabController
        } else {
            val tabController = if (position == 0) {
                router.m("UnitInfoController") as UnitInfoController
            } else {
                @Suppress("UNCHECKED_CAST")
                router.m("UnitHistoryController") as UnitHistoryController<UnitController>
            }
            tabControllers[position] = tabController
        }

        if (position == 0) {
            tabControllers[position]?.let {
                val pushHandler = k_2.a(it).k("UnitInfoController").f(b_2(false)).h(b_2(false))
                router.e0(pushHandler)
            }
        } else {
            tabControllers[position]?.let {
                val pushHandler = k_2.a(it).k("UnitHistoryController").f(b_2(false)).h(b_2(false))
                router.e0(pushHandler)
            }
        }
        router.W()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        var title: String
        // Returns null while f4() is null; any position other than 0 or 1 throws.
        controller.f4()?.let {
            title = when (position) {
                0 -> it.getString(R.string.page_title_info)
                1 -> it.getString(R.string.tab_history)
                else -> throw IllegalArgumentException("No such tab")
            }
            return title
        }
        return null
    }

    /**
     * Must match the positions handled in configureRouter and getPageTitle.
     */
    override fun getCount(): Int = 2

    /**
     * Does nothing, so tabControllers keeps entries for pages the pager drops.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = Unit

    fun deactivateAllTabs() {
        tabControllers.entries.forEach {
            (it.value as? BaseMvpView)?.setNetworkAvailable(false)
        }
    }

    /**
     * Only the controller at position gets true; entries that are not BaseMvpView are skipped.
     */
    fun activateTab(position: Int) {
        tabControllers.entries.forEach {
            (it.value as? BaseMvpView)?.setNetworkAvailable(it.key == position)
        }
    }
}
