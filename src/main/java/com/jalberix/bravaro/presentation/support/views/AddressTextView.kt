/*
 * Shows the address of a coordinate pair, fetched through the injected resolver on the IO
 * dispatcher and written back on the main thread, with an optional fade-in. Each call cancels the
 * previous job first, so a late reply for an older point cannot overwrite a newer one.
 */
package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.data.AddressResolver
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The address of a map point, looked up through the injected AddressResolver (the component
 * fills it: AppComponent.inject(view)). A newer request replaces one still running.
 */
class AddressTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    @Inject
    lateinit var addressResolver: AddressResolver

    private var job: Job? = null

    fun showAddress(latitude: Double, longitude: Double, animate: Boolean) {
        // Until injection has set the resolver, calls return quietly instead of throwing.
        if (!::addressResolver.isInitialized) return
        job?.cancel()
        // GlobalScope is not tied to the view's lifecycle; only the next call to showAddress
        // cancels this job.
        job = GlobalScope.launch(Dispatchers.Main) {
            val address = try {
                withContext(Dispatchers.IO) { addressResolver.getFormattedAddress(latitude, longitude) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            text = address.orEmpty()
            if (animate) {
                alpha = 0f
                // Starts from fully transparent and fades in over 300 ms.
                animate().alpha(1f).setDuration(300L).start()
            }
        }
    }
}
