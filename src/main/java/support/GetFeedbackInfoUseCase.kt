package support

import android.content.Context
import android.os.Build
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** What goes with a feedback text: the app's version and the device. */
data class FeedbackInfo(
    val appVersion: String,
    val device: String,
    val androidVersion: String
)

class GetFeedbackInfoUseCase(private val context: Context) : UseCase<FeedbackInfo>() {
    override suspend fun run(): Either<ApiError, FeedbackInfo> {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return right(FeedbackInfo(version, "${Build.MANUFACTURER} ${Build.MODEL}", Build.VERSION.RELEASE))
    }
}
