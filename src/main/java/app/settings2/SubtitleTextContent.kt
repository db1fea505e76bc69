/*
 * Composable helper that renders a snackbar's message as plain Text, showing only the message
 * string.
 */
package app.settings2

import androidx.compose.runtime.Composable
import androidx.compose.material.Text
import androidx.compose.material.SnackbarData

class SubtitleTextContent(
    private val subtitle: SnackbarData
) {
    @Composable
    fun renderSubtitle() {
        Text(subtitle.message)
    }
}
