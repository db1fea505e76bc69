/*
 * Presenter contract typed on GeoFenceListener that also takes screen events, item lists and
 * checked-state changes.
 */
package geofence

import app.ui2.ScreenEvents
import app.mvp.MvpPresenter

interface GeoFenceView: ScreenEvents, MvpPresenter<GeoFenceListener> {

    fun showItems(items: List<NotificationFlowModel>)
    fun clearSelection()
    fun setItemChecked(item: NotificationFlowModel, checked: Boolean)
}
