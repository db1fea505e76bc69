/*
 * Holds reusable composable lambdas for the track tutorial. Three button labels each render a
 * string resource uppercased in bold at the shared button text size. A pager page renderer and a
 * bottom bar are also provided.
 */
package track.promo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.ui.theme.Dimens.buttonTextSize
import app.ui.theme.textSizeSp
import br.rastreasul.rastreasul.R

/**
 * Composable lambdas used by the track tutorial screen.
 */
object TrackTutorialLambdas {

    /**
     * uppercase() is locale-invariant, so the label's casing does not follow the device locale.
     */
    val nextButton: @Composable (RowScope.() -> Unit) = {
        val text = stringResource(R.string.next).uppercase()
        Text(
            text = text,
            fontSize = textSizeSp(buttonTextSize),
            fontWeight = FontWeight.Bold
        )
    }

    val skipAllButton: @Composable (RowScope.() -> Unit) = {
        val text = stringResource(R.string.skip_all).uppercase()
        Text(
            text = text,
            fontSize = textSizeSp(buttonTextSize),
            fontWeight = FontWeight.Bold
        )
    }

    val startWorkButton: @Composable (RowScope.() -> Unit) = {
        val text = stringResource(R.string.start_work).uppercase()
        Text(
            text = text,
            fontSize = textSizeSp(buttonTextSize),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Passes each pager page index straight to showTrackTutorialPage and does not use the
     * PagerScope receiver.
     */
    val pagerPage: @Composable (PagerScope.(Int) -> Unit) = { page ->
        showTrackTutorialPage(page)
    }

    /**
     * Renders the full tutorial screen with three empty callbacks, so skipping, paging and
     * starting work reach neither navigation nor analytics from here.
     */
    val bottomBar: @Composable (() -> Unit) = {
        TrackTutorialScreen({}, {}, {})
    }

}
