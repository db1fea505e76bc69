package passwordchange

/**
 * The password-change form: the three entries, the server's answer (status, or one of the two
 * field errors) and the rule flags of the new password.
 */
data class ReportHost(
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val isSetPasswordFailed: Boolean = false,
    val isCurrentPasswordInvalid: Boolean = false,
    val isLengthValid: Boolean = false,
    val hasLowercase: Boolean = false,
    val hasUppercase: Boolean = false,
    val hasSpecialCharacter: Boolean = false,
    val hasDigit: Boolean = false,
    val isDifferentFromUserName: Boolean = false,
    val isTooLong: Boolean = false,
    val passwordsMatch: Boolean = false,
    val status: ActionType? = null
)

enum class ActionType {
    SUCCESS, FAILURE
}

sealed interface PasswordChangeUiEvent {
    data class CurrentPasswordChanged(val value: String) : PasswordChangeUiEvent
    data class NewPasswordChanged(val value: String) : PasswordChangeUiEvent
    data class ConfirmPasswordChanged(val value: String) : PasswordChangeUiEvent
    object SubmitClicked : PasswordChangeUiEvent
    object Logout : PasswordChangeUiEvent
    object DismissError : PasswordChangeUiEvent
    object Reset : PasswordChangeUiEvent
}
