package app.trackplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.ui.theme.AppTheme
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import track.ui.TrackPlayerParametersUiModel

/**
 * The track player screen, pushed over the tracks tab once a track is built: it holds the built
 * track's parameters and the player card's configuration. Back closes it.
 */
class TrackPlayerController(
    val parameters: TrackPlayerParametersUiModel? = null,
    val cardConfiguration: TrackCardConfigurationDomain? = null,
) : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return ComposeView(container.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppTheme.colors.background)
                    )
                }
            }
        }
    }

    override fun handleBack(): Boolean {
        router.popController(this)
        return true
    }
}
