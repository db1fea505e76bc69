/*
 * Reports whether the active network is connected, and runs a block only when it is.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

fun Context.runIfConnected(function: () -> Unit) {
    if (isConnected(this)) {
        function()
    }
}

fun isConnected(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // Having no active network counts as disconnected.
    return networkInfo != null && networkInfo.isConnected
}
