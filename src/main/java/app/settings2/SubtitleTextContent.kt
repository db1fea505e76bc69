package app.settings2

import androidx.compose.runtime.Composable
import o0.b
import o0.g2_2

class SubtitleTextContent(
    private val subtitle: g2_2
) {
    /**
     * Composable, so it can only be called from another composable function.
     */
    @Composable
    fun renderSubtitle() {
        b(subtitle.a())
    }
}
