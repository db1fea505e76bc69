package events

import app.events.EventsRemote
import batch.BatchApi
import network.UrlHelper

/**
 * The server's event calls, made through the events and batch APIs.
 */
class EventsRepository(
    private val eventsApi: EventsApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : EventsRemote
