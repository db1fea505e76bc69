/*
 * Runs the single-geofence or group description update and reports the outcome to the attached
 * view. Both methods follow the same flow: execute the use case, subscribe to it, and fold the
 * result into showUpdateError or showUpdateSuccess, which are delivered through runOnView.
 */
package app.geofence.presenter

import app.mvp.BasePresenter
import app.usecases.UpdateGeoFenceDescriptionUseCase
import app.usecases.UpdateGeoFencesGroupDescriptionUseCase

class DescriptionPresenterImpl(
    private val updateGeoFenceDescription: UpdateGeoFenceDescriptionUseCase,
    private val updateGeoFencesGroupDescription: UpdateGeoFencesGroupDescriptionUseCase
) : BasePresenter<DescriptionView>(),
    DescriptionPresenter {

    override fun updateDescription(
        resourceId: Long,
        geoFenceId: Long,
        currentDescription: String
    ) {
        // The error value is not inspected, so every failure branch shows the same generic error
        // message.
        updateGeoFenceDescription.execute(
            resourceId,
            geoFenceId,
            currentDescription
        ).subscribe { data ->
            data.fold( { error ->
                runOnView {
                    it.showUpdateError()
                }
            }, {
                runOnView {
                    it.showUpdateSuccess()
                }
            })
        }
    }

    override fun updateGroupDescription(
        resourceId: Long,
        geoFenceId: Long,
        currentDescription: String
    ) {
        // This is the same flow as updateDescription, using the group use case; geoFenceId is
        // passed through unchanged as the group's id.
        updateGeoFencesGroupDescription.execute(
            resourceId,
            geoFenceId,
            currentDescription
        ).subscribe { data ->
            data.fold({ error ->
                runOnView {
                    it.showUpdateError()
                }
            }, {
                runOnView {
                    it.showUpdateSuccess()
                }
            })
        }
    }
}
