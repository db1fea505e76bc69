package app.monitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.units3.UnitsFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import br.rastreasul.rastreasul.R

/** The monitoring tab (7): the monitored units, with their search. */
class MonitorFragment : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val content = FrameLayout(container.context).apply { id = R.id.tabContent }
        val childRouter = getChildRouter(content)
        if (!childRouter.hasRootController()) childRouter.setRoot(RouterTransaction.with(UnitsFragment()))
        return content
    }
}
