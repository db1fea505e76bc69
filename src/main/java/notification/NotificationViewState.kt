/*
 * Saves nothing. restore returns this same store only when a bundle is present, and applyTo
 * dismisses a non-null view while lockCount is zero.
 */
package notification

import android.os.Bundle
import app.state.StateStore

class NotificationViewState : StateStore<NotificationView> {
    private var lockCount = 0;
    override fun restore(bundle: Bundle?): StateStore<NotificationView>? {
        return if (bundle == null) null else this
    }

    override fun save(out: Bundle) = Unit

    override fun applyTo(view: NotificationView?, isRestored: Boolean) {
        if (lockCount != 0){
            return
        } else if (view != null) {
            view.dismiss()
        }
    }

    companion object
}
