package history

import app.history.HistoryRemote
import batch.BatchApi
import events.EventsApi
import network.UrlHelper

/**
 * The server's history calls, made through the batch and events APIs.
 */
class HistoryRepository(
    private val batchApi: BatchApi,
    private val eventsApi: EventsApi,
    private val urlHelper: UrlHelper
) : HistoryRemote
