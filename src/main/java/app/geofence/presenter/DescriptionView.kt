/*
 * Receives the result of a description save, in addition to the network-state updates it inherits.
 */
package app.geofence.presenter

import app.ui2.NetworkStateView

interface DescriptionView : NetworkStateView {

    fun showUpdateSuccess()
    fun showUpdateError()
}
