package app.monitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.units3.UnitsFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity

/** The monitoring tab (7): the monitored units, with their search. */
class MonitorFragment : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val content = FrameLayout(container.context).apply { id = R.id.tabContent }
        val childRouter = getChildRouter(content)
        if (!childRouter.hasRootController()) childRouter.setRoot(RouterTransaction.with(UnitsFragment()))
        // The work list (which units the list holds, and how it is made) opens from the bar.
        val bar = Toolbar(container.context).apply {
            menu.add(R.string.work_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { (activity as MainActivity).component.navigation().openContentVisibility(); true }
        }
        return LinearLayout(container.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}
