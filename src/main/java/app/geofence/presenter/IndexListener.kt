/*
 * Declares a callback that receives a selected index as an Int.
 */
package app.geofence.presenter

interface IndexListener {
    fun onIndexSelected(index: Int)
}
