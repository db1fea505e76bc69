/*
 * Holds Compose lambdas for the track setup screen: a tracks title, a top app bar that uses it, an
 * uppercase stop label, and a preview with fixed sample state.
 */
package track

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.compose.rememberNavController
import app.ui.appbar.AppBarTitle
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.ServerTime
import java.util.SimpleTimeZone
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import track.ui.UnitUiModel

internal object TrackSetupComposables {

    val titleLambda = @Composable {
        AppBarTitle(
            title = stringResource(R.string.tracks)
        )
    }

    /**
     * Reads titleLambda while the object initializes, so titleLambda must stay declared above this
     * property or it would still be null here.
     */
    val backgroundLambda = @Composable {
        TopAppBar(
            backgroundColor = ThemeColors.current.surface,
            contentColor = ThemeColors.current.onSurface,
            elevation = AppBarDefaults.TopAppBarElevation,
            title = titleLambda
        )
    }

    /**
     * The RowScope receiver lets this label go into a row-shaped content slot.
     */
    val stopButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.stop).uppercase(),
            fontSize = Dimens.stopButtonTextSize,
            color = ThemeColors.current.textPrimary,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Both ends of the range equal the server time in seconds times 1000 (1712834620 →
     * 1712834620000), so the preview shows an empty range, and every callback does nothing.
     */
    val previewLambda = @Composable {
        TrackSetupScreen(
            navController = rememberNavController(),
            uiState = TrackSetupUiState(
                unit = UnitUiModel(0L, "IPS Emulator", null, null),
                serverTime = ServerTime(1712834620L, SimpleTimeZone(2, "UTC")),
                fromInMs = 1712834620000L,
                toInMs = 1712834620000L
            ),
            handleUiEvent = {},
            openDateTimePicker = {},
            openTrackPlayer = { _, _ -> }
        )
    }
}
