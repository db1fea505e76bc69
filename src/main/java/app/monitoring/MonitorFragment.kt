/*
 * Builds the monitoring tab's view in code: a toolbar with a work-list action, a search field, and
 * a frame hosting a child router whose root is the units list. The fragment registers itself with
 * that list so the list can set the search hint, and forwards each query to it.
 */
package app.monitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.ui2.MessageDetails
import app.ui2.MessageView
import app.units3.UnitsFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SearchView

/** The monitoring tab (7): the monitored units, with their search (its hint is the list's count). */
class MonitorFragment : Controller(), MessageDetails {

    private var searchView: SearchView? = null

    override fun setMessage(message: String?) {
        searchView?.hint = message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The child router is tied to this container, which gets a fixed id here.
        val content = FrameLayout(container.context).apply { id = R.id.tabContent }
        val childRouter = getChildRouter(content)
        // The root is set only once, so a recreated view keeps the existing child backstack.
        if (!childRouter.hasRootController()) childRouter.setRoot(RouterTransaction.with(UnitsFragment()))
        // The first backstack entry is the root, which must implement MessageView or the cast
        // throws.
        val units = childRouter.backstack.first().controller as MessageView
        units.showDetails(this)
        searchView = SearchView(container.context).apply {
            id = R.id.searchView
            setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
                override fun onQueryChanged(query: String) = units.showText(query)
            })
        }
        // The work list (which units the list holds, and how it is made) opens from the bar.
        val bar = Toolbar(container.context).apply {
            menu.add(R.string.work_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Casts the host to MainActivity; returning true marks the click as handled.
            setOnMenuItemClickListener { (activity as MainActivity).component.navigation().openContentVisibility(); true }
        }
        return LinearLayout(container.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(searchView)
            // Height 0 with weight 1 gives the content all the height left after the toolbar and
            // search field.
            addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}
