/*
 * Declares the presenter calls that save a new description for a single geofence or for a geofence
 * group.
 */
package app.geofence.presenter

import app.mvp.MvpPresenter

interface DescriptionPresenter : MvpPresenter<DescriptionView> {

    fun updateDescription(
        resourceId: Long,
        geoFenceId: Long,
        currentDescription: String
    )

    fun updateGroupDescription(
        resourceId: Long,
        geoFenceId: Long,
        currentDescription: String
    )
}
