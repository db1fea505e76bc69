package app.worker

import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs sync jobs one after another on its own thread; cancel() stops the pending ones.
 */
class SyncWorker {

    private val executor = Executors.newSingleThreadExecutor()
    private val jobs = mutableListOf<Future<*>>()

    fun post(job: () -> Unit) {
        synchronized(jobs) {
            jobs.removeAll { it.isDone }
            jobs += executor.submit(job)
        }
    }

    fun cancel() {
        synchronized(jobs) {
            jobs.forEach { it.cancel(true) }
            jobs.clear()
        }
    }
}
