/*
 * Builds a BlockedUserInfo from session data, formatting the block time, the server time and
 * selectedUser.first in the server's time zone. An exception partway through leaves the later
 * fields at their defaults rather than failing, but a null selectedAccountId returns Left at once.
 * A successful call sets isShowingDialog, so later calls return Left for as long as that flag
 * stays set.
 */
package app.blocking

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import java.text.SimpleDateFormat

class GetBlockedUserInfoUseCase constructor(
        private val sessionRepository: AppPreferences
) : UseCase<BlockedUserInfo>() {
    public override suspend fun run(): Either<ApiError, BlockedUserInfo> {
        // Defaults returned when a lookup throws: two names fall back to "unknown", the dates to
        // empty strings.
        var userFullName = "unknown"
        var lastLoginDate = ""
        var serverTime = ""
        var blockDate = ""
        var reason = "unknown"
        try {
            // This return leaves the function directly and is not caught by the catch below, so no
            // dialog flag is touched.
            val r = sessionRepository.selectedAccountId ?: return left(ApiError.Unknown)
            val selectedUser = sessionRepository.selectedUser
            userFullName = sessionRepository.currentUser.name
            val time = sessionRepository.serverTime
            val timeZone = sessionRepository.serverTime.timeZone
            val format = SimpleDateFormat("d MMMM yyy, HH:mm:ss")
            format.timeZone = timeZone
            blockDate = format.format(r).toString()
            serverTime = format.format(time.timeInMs).toString()
            // This value goes into the alertDate parameter of the constructor call below.
            lastLoginDate = format.format(selectedUser.first).toString()
            // A null second value keeps the "unknown" default.
            reason = selectedUser.second ?: reason
        } catch (e: Exception) {
            // fields that could not be resolved keep their defaults
        }
        // Even fully resolved info becomes Left while a dialog shows, and the dialog flag then is
        // not set again.
        if (sessionRepository.isShowingDialog) {
            return left(ApiError.Unknown)
        }
        sessionRepository.isShowingDialog = true
        val blockedUserInfo = BlockedUserInfo(userFullName, serverTime, blockDate, lastLoginDate, reason)
        return right(blockedUserInfo)
    }
}
