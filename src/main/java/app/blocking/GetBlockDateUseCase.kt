/*
 * Returns Right only when selectedAccountId is set and server time is more than a day past
 * selectedTrackId. The Right pairs whether that stored timestamp lies before server time with the
 * timestamp formatted as a day-month-year date. Every other case yields Left(ApiError.Unknown).
 */
package app.blocking

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import java.text.SimpleDateFormat

class GetBlockDateUseCase constructor(
        private val sessionRepository: AppPreferences
) : UseCase<Pair<Boolean, String>>() {
    public override suspend fun run(): Either<ApiError, Pair<Boolean, String>> {
        val userBirthDay = sessionRepository.selectedAccountId
        val daysPassed = sessionRepository.selectedTrackId
        val serverTime = sessionRepository.serverTime.timeInMs
        // 86400000 ms = one day
        if (userBirthDay != null && ((serverTime - daysPassed) > 86400000L)) {
            val timeZone = sessionRepository.serverTime.timeZone
            val format = SimpleDateFormat("d MMMM yyy")
            format.timeZone = timeZone
            // SimpleDateFormat formats the Long as epoch milliseconds, in the server's time zone
            // set just above.
            return right(Pair(userBirthDay < serverTime, format.format(userBirthDay).toString()))
        } else {
            return left(ApiError.Unknown)
        }
    }
}
