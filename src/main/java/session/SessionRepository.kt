package session

import app.session.SessionRemote
import batch.BatchApi
import bravaro.remote.session.SessionApi
import network.UrlHelper

/**
 * The server's session calls, made through the session API.
 */
class SessionRepository(
    private val sessionApi: SessionApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : SessionRemote by sessionApi
