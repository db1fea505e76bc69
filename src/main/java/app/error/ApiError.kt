package app.error

/**
 * Left side of every use case result. UseCase maps thrown exceptions to the first seven kinds;
 * the others are returned by the use cases themselves.
 */
sealed class ApiError {
    object NetworkError : ApiError()
    object SessionExpired : ApiError()
    object AccessDenied : ApiError()
    object Generic : ApiError()
    object Message : ApiError()
    data class Reason(val reason: String) : ApiError()
    object Unknown : ApiError()
    object Unauthorized : ApiError()
    object EmptyToken : ApiError()
    object NoData : ApiError()
    object NoCommands : ApiError()
    object Failure : ApiError()
    data class Coded(val code: String) : ApiError()
    /** More units than the unit card can list sensors for. */
    object VideoFilesPresenter : ApiError()
}
