package bravaro.remote.session

import app.remote.Result
import app.session.SessionRemote
import com.jalberix.bravaro.remote.model.Session

/**
 * Session and access-token endpoints.
 */
interface SessionApi : SessionRemote {

    /** Creates a session using `svc=token/login`. */
    override fun loginToken(endpoint: String, paramsJson: String): Result<Session>

    /** Creates a session using `svc=core/use_auth_hash`. */
    fun loginWithAuthHash(endpoint: String, paramsJson: String): Result<Session>

    /** Calls `svc=token/list` and returns the `h` value of the first listed token. */
    fun listTokens(endpoint: String, paramsJson: String, sid: String): Result<String>

    /** Closes the current session. */
    override fun logout(endpoint: String, sid: String): Result<Unit>

    /** Calls `svc=token/update` and returns the `h` value of the updated token. */
    fun updateToken(endpoint: String, paramsJson: String, sid: String): Result<String>

    /** Same as [updateToken], but checks the response status again after reading the body. */
    fun updateTokenStrict(endpoint: String, paramsJson: String, sid: String): Result<String>

    /** Calls the `/avl_evts` endpoint. */
    fun loadAvlEvents(endpoint: String, sid: String): Result<Unit>

    /** Calls `svc=token/update` and only reports whether the server returned an error. */
    fun ackTokenUpdate(endpoint: String, paramsJson: String, sid: String): Result<Unit>
}
