package geofence

import app.data.NotificationRepository
import app.mvp.BasePresenter
import app.notifications2.toLocalTemplates
import app.notifications2.toNotificationTemplate
import com.hannesdorfmann.mosby3.mvp.MvpView
import kotlin.concurrent.thread

/** The list of the user's notifications as the templates tab shows it. */
interface NotificationTemplatesView : MvpView {
    fun showProgress(visible: Boolean)
    fun showTemplates(templates: List<NotificationFlowModel>)
}

/**
 * Loads the notifications of the user's resource and deletes the ones picked in selection mode;
 * the repository is read off the main thread.
 */
class NotificationTemplatesPresenter(
    private val notificationRepository: NotificationRepository
) : BasePresenter<NotificationTemplatesView>() {

    fun load() {
        runOnView { it.showProgress(true) }
        thread(isDaemon = true) {
            val templates = runCatching { notificationRepository.getTemplates().toLocalTemplates() }.getOrNull()
            runOnView {
                it.showProgress(false)
                if (templates != null) it.showTemplates(templates)
            }
        }
    }

    fun delete(templates: List<NotificationFlowModel>) {
        if (templates.isEmpty()) return
        thread(isDaemon = true) {
            runCatching { templates.forEach { notificationRepository.removeTemplate(it.toNotificationTemplate()) } }
            load()
        }
    }
}
