package app.di2

import app.event.EventManagerHolder
import app.event.EventPublisher
import app.event.EventSubscriber
import dagger.Module
import dagger.Provides

@Module
class EventModule {

    /**
     * Unscoped, so a publisher and a subscriber requested separately come from different holders.
     */
    @Provides
    fun createEventFactory() = EventManagerHolder()

    @Provides
    fun createEventSource(factory: EventManagerHolder): EventPublisher = factory.publisher

    @Provides
    fun createEventSubscriber(factory: EventManagerHolder): EventSubscriber = factory.subscriber
}
