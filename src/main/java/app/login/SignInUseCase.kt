package app.login

import app.config.ServerSettings
import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import app.batch.BatchRemote
import app.geofence.GeoFenceService
import app.session.SessionLocal
import bravaro.remote.session.SessionApi
import bravaro.remote.session.toSessionData
import com.google.gson.JsonObject

/**
 * Signs in to the server (ServerSettings.baseUrl) by an auth hash or an access token and keeps the
 * new session as the current one; it answers the signed-in user's name. A refused sign-in (error 7
 * or 8) gives AccessDenied.
 */
class SignInUseCase(
    private val sessionApi: SessionApi,
    private val sessionLocal: SessionLocal,
    private val publisher: EventPublisher,
    private val batchRemote: BatchRemote,
    private val geoFenceLocal: GeoFenceService
) : UseCase<String>() {

    private var authHash: String? = null
    private var token: String? = null

    fun setAuthHash(authHash: String): SignInUseCase {
        this.authHash = authHash
        token = null
        return this
    }

    fun setToken(token: String): SignInUseCase {
        this.token = token
        authHash = null
        return this
    }

    override suspend fun run(): Either<ApiError, String> {
        val url = ServerSettings.baseUrl
        val result = authHash?.let {
            sessionApi.loginWithAuthHash(url, JsonObject().apply { addProperty("authHash", it) }.toString())
        } ?: sessionApi.loginToken(url, JsonObject().apply { addProperty("token", token ?: "") }.toString())

        val session = result.value ?: return left(
            when (result.error?.code) {
                7, 8 -> ApiError.AccessDenied
                else -> ApiError.Generic
            }
        )
        token?.let { sessionLocal.startNewSession(it) }
        val sessionData = session.toSessionData()
        sessionLocal.saveSession(sessionData, emptyList())
        // What the session needs after sign-in: the user's DST intervals, the resources' geofences
        // and groups and the bound report templates.
        val loginData = batchRemote.loadLoginData(
            sessionLocal.userId(), sessionLocal.accountId(), HashMap(), 0,
            sessionData.user.property.timeZone ?: 0, 1, true, 0, session.sessionId
        )
        sessionLocal.setDstIntervals(loginData.dstIntervals)
        sessionLocal.setReportTemplates(loginData.reportTemplates)
        geoFenceLocal.setSid(session.sessionId)
        geoFenceLocal.saveAll(
            loginData.resources.flatMap { it.geoFences.orEmpty() },
            loginData.resources.flatMap { it.geoFencesGroups.orEmpty() }
        )
        publisher.publish(EventType.SESSION_RESTORED)
        return right(sessionLocal.login)
    }
}
