/*
 * Checks that a publisher and a subscriber, got through separate factories from one EventModule
 * and shared holders, pass an event between them.
 */
package app.di2

import app.event.EventType
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class EventModuleTest {

    @Test
    fun aPublisherAndASubscriberProvidedSeparatelyMeet() {
        val module = EventModule()
        val holders = RepositoryFactory.create(module)
        val publisher = ReaderFactory.create(module, holders).get()
        val subscriber = MapperFactory.create(module, holders).get()
        val heard = CountDownLatch(1)
        subscriber.subscribe(EventType.REPORT_READY) { heard.countDown() }
        // Pause before publishing, which the test relies on for the subscription to be in place.
        Thread.sleep(200)
        publisher.publish(EventType.REPORT_READY)
        assertTrue(heard.await(2, TimeUnit.SECONDS))
    }
}
