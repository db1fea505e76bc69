/*
 * Keeps no saved data: save writes nothing. applyTo calls showContent while activeCount is zero,
 * and no shown code ever changes activeCount.
 */
package app.notification.detail

import android.os.Bundle
import app.state.StateStore

class NotificationDetailPresenter : StateStore<NotificationView> {

    private var activeCount = 0

    override fun applyTo(view: NotificationView?, isRestored: Boolean) {
        if (activeCount == 0) view?.showContent()
    }

    override fun save(out: Bundle) = Unit

    /**
     * Returns this for a non-null bundle, otherwise null.
     */
    override fun restore(r: Bundle?): StateStore<NotificationView>? {
        return if (r == null) {
            val presenter: NotificationDetailPresenter? = null
            presenter
        } else {
            val presenter: NotificationDetailPresenter = this
            presenter
        }
    }

    companion object

}
