/*
 * Shows the string resource messageRes in a snackbar; show suspends until that snackbar is
 * dismissed or times out.
 */
package app.settings2

import android.content.Context
import androidx.compose.material.SnackbarHostState

class ShowSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val messageRes: Int
) {

    suspend fun show() {
        val message = context.resources.getString(messageRes)
        snackbarHostState.showSnackbar(message)
    }
}
