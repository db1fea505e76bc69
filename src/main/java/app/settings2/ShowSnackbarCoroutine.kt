package app.settings2

import android.content.Context
import o0.k2_2

class ShowSnackbarCoroutine(
    private val snackbarHostState: k2_2,
    private val context: Context,
    private val messageRes: Int
) {

    /**
     * Must run in a coroutine; messageRes must name a string resource or getString throws.
     */
    suspend fun show() {
        val message = context.resources.getString(messageRes)
        snackbarHostState.e(message)
    }
}
