package app.di2

import app.event.EventManagerHolder
import app.event.EventPublisher
import app.event.EventSubscriber
import dagger.Module
import dagger.Provides

@Module
class EventModule {

    private val holder = EventManagerHolder()

    /**
     * One holder per module, so publishers and subscribers requested separately share its manager.
     */
    @Provides
    fun createEventFactory() = holder

    @Provides
    fun createEventSource(factory: EventManagerHolder): EventPublisher = factory.publisher

    @Provides
    fun createEventSubscriber(factory: EventManagerHolder): EventSubscriber = factory.subscriber
}
