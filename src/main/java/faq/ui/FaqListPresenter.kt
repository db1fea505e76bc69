/*
 * Loads the FAQ on the IO dispatcher, then awaits it on the main dispatcher and passes a non-null
 * result to the view.
 */
package faq.ui

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import repository.FaqRepository

class FaqListPresenter(val view: FaqView) {

    /**
     * Загружает FAQ в фоне и показывает его во [view].
     */
    fun loadFaq(activity: Activity) {
        val deferredFaq = GlobalScope.async(context = Dispatchers.IO) {
            FaqRepository.getInstance(activity.applicationContext).getFaq()
        }

        GlobalScope.launch(context = Dispatchers.Main) {
            val faq = deferredFaq.await()
            // The load can outlive the activity, so the view is not updated once it is finishing
            // or destroyed.
            if (activity.isFinishing || activity.isDestroyed) return@launch
            faq?.let { view.showFaq(faq = it) }
        }
    }
}
