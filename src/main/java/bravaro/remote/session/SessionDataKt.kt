/*
 * Converts a remote Session into the SessionData model, copying each field as is except user and
 * features, which are combined into one parsed user.
 */
package bravaro.remote.session

import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.remote.model.Session
import mapper.UserDataParser

fun Session.toSessionData(): SessionData {
    // features is used only here, since SessionData takes no separate features field.
    val user = UserDataParser.parse(this.user, this.features)
    return SessionData(
        sessionId = this.sessionId,
        ajaxVersion = this.ajaxVersion,
        localVersion = this.localVersion,
        sessionStartTime = this.sessionStartTime,
        user = user,
        baseUrl = this.baseUrl,
        videoApiUrl = this.videoApiUrl,
        gisSessionId = this.gisSessionId,
        gisGeocode = this.gisGeocode,
        gisRender = this.gisRender
    )
}
