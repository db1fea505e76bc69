/*
 * Hosts the info-section screen in a Conductor controller by returning a ComposeView that draws
 * showScreen inside AppTheme. The view model is field-injected through the activity's component.
 * Going back hides the keyboard before popping this controller from the router. The composition is
 * disposed when the view tree's lifecycle is destroyed.
 */
package app.bralavia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.Controller
import javax.inject.Inject
import app.ui.theme.AppTheme
import app.utils.ViewUtils.hideKeyboard

class InfoSectionController() : Controller() {

    /**
     * This is resolved on first read and then kept, and it throws a ClassCastException if the
     * activity is not a MainActivity.
     */
    val component by lazy { (context as MainActivity).component }

    /**
     * If no activity is attached at first read, error throws an IllegalStateException; otherwise
     * the activity is cached for the controller's lifetime.
     */
    private val context by lazy {
        activity ?: error("Controller is not attached to activity")
    }

    @Inject
    lateinit var bralaViaViewModel: BralaViaViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        // Must run before bralaViaViewModel is read below, or the lateinit access throws.
        component.inject(this)
        return ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    showScreen(
                        // Inside apply, context is the view's own context
                        navigateBack = { hideKeyboard(context as MainActivity); router.popCurrentController() },
                        viewModel = bralaViaViewModel
                    )
                }
            }
        }
    }

    companion object
}
