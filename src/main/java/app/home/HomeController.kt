/*
 * Hosts the groups list in a child router inside a plain frame layout.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.groups.GroupsFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import br.rastreasul.rastreasul.R

/** The home tab (0): the monitored units by group. */
class HomeController : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val content = FrameLayout(container.context).apply { id = R.id.tabContent }
        val childRouter = getChildRouter(content)
        // The child router keeps its back stack when the view is recreated, so the root is set
        // only when missing; otherwise the groups screen would be added again.
        if (!childRouter.hasRootController()) childRouter.setRoot(RouterTransaction.with(GroupsFragment()))
        return content
    }
}
