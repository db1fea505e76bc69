/*
 * Shows a short toast with the given text in the given context.
 */
package app.feedback

import android.content.Context
import android.widget.Toast

object ToastHelper {

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
