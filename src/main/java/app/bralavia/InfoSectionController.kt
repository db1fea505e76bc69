package app.bralavia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.jalberix.bravaro.presentation.MainActivity
import d6.d_2
import javax.inject.Inject
import theme.AppTheme
import utils.hideKeyboard

class InfoSectionController() : d_2() {

    /**
     * Fails with a ClassCastException if the context is not a MainActivity.
     */
    val component by lazy { (context as MainActivity).component }

    /**
     * Throws if f4() returns null on first use; the value is then kept.
     */
    private val context by lazy {
        f4() ?: error("Controller is not attached to activity")
    }

    @Inject
    lateinit var bralaViaViewModel: BralaViaViewModel

    override fun R4(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        // Must run before bralaViaViewModel is read below, or the lateinit access throws.
        component.inject(this)
        return ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.c_2.b)
            setContent {
                AppTheme {
                    showScreen(
                        // Inside apply, context is the view's own context
                        onCloseInfoSectionScreen = { hideKeyboard(context as MainActivity); v4().O() },
                        viewModel = bralaViaViewModel
                    )
                }
            }
        }
    }

    companion object
}
