package events

import app.remote.RemoteHttpClient

/**
 * The server's event subscription calls over the HTTP client.
 */
class EventsApiImpl(private val client: RemoteHttpClient) : EventsApi
