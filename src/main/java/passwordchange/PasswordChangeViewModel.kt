/*
 * Runs a password-change screen. UI events update one ReportHost state flow, and edits to the new
 * password are checked against the rules once the user has loaded. Submit sends the current and
 * new passwords to the change use case. Coded errors clear the current password, clear the
 * new-password fields, or set a failure status, and success sets a success status. Each coded
 * error and each success posts a "change_password" analytics event, with the error code or "0" as
 * the reason.
 */
package passwordchange

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.usecase.AnalyticsPostEvent
import app.usecase.LoadUser
import auth.SaveSession
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import password.ChangePasswordUseCase
import app.error.ApiError

class PasswordChangeViewModel(
    private val postAnalyticsEvent: AnalyticsPostEvent,
    private val getUser: LoadUser,
    private val changePassword: ChangePasswordUseCase,
    private val logout: SaveSession,
) : ViewModel() {

    /**
     * Only this class writes the mutable state. Observers get the read-only view below, and every
     * update goes through copy.
     */
    private val _state = MutableStateFlow(ReportHost())
    val state: StateFlow<ReportHost> = _state.asStateFlow()

    private fun changeCurrentPassword() {
        viewModelScope.launch {
            // The passwords are read from state after isLoading is set, so they are the values
            // held when the coroutine runs.
            _state.value = _state.value.copy(isLoading = true)
            changePassword.execute(
                _state.value.currentPassword,
                _state.value.newPassword,
            ).collectLatest { result ->
                result.fold(
                    ifLeft = { handleChangeResult(it) },
                    ifRight = { onChangeSuccess() },
                )
            }
        }
    }

    private fun handleChangeResult(failure: ApiError) {
        if (failure is ApiError.Coded) {
            // Only the two known codes change the form fields. Any other code only sets the status
            // to failure.
            when (val errorCode = failure.code) {
                "SET_PASSWORD_FAILED" -> {
                    _state.value = _state.value.copy(
                        currentPassword = "",
                        isLoading = false,
                        isSetPasswordFailed = true,
                        isCurrentPasswordInvalid = false,
                    )
                }

                "PASSWORD_NOT_BE_CURRENT_PASSWORD" -> {
                    // When the new password equals the current one, the new and confirm fields are
                    // cleared and every rule flag is reset to false, so the checklist matches the
                    // empty input.
                    _state.value = _state.value.copy(
                        newPassword = "",
                        confirmPassword = "",
                        isLengthValid = false,
                        hasLowercase = false,
                        hasUppercase = false,
                        hasSpecialCharacter = false,
                        hasDigit = false,
                        isDifferentFromUserName = false,
                        isTooLong = false,
                        passwordsMatch = false,
                        isLoading = false,
                        isSetPasswordFailed = false,
                        isCurrentPasswordInvalid = true,
                    )
                }

                else -> {
                    _state.value = _state.value.copy(status = ActionType.FAILURE)
                }
            }
            // Every coded error is logged with its code, including unrecognized ones. Non-coded
            // failures take the else branch and post no event.
            logChangeEvent(failure.code)
        } else {
            _state.value = _state.value.copy(status = ActionType.FAILURE)
        }
    }

    private fun onChangeSuccess() {
        _state.value = _state.value.copy(status = ActionType.SUCCESS)
        // The reason "0" marks a successful change in the same event stream as the error codes.
        logChangeEvent("0")
    }

    private fun logChangeEvent(reason: String) {
        postAnalyticsEvent(
            AnalyticsEvent(
                name = "change_password",
                param = "reason",
                value = reason,
            ),
        ).execute()
    }

    private fun validatePassword(newPassword: String, login: String) {
        val current = _state.value
        // Any single punctuation or symbol character from this class is enough to set
        // hasSpecialCharacter.
        val nonLatinChars = "[ `!@#$%№%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~]"
        _state.value = current.copy(
            isLengthValid = newPassword.length >= MIN_PASSWORD_LENGTH,
            // Changing the case alters the string only if it has letters of the other case
            hasLowercase = newPassword.uppercase(Locale.ROOT) != newPassword,
            hasUppercase = newPassword.lowercase(Locale.ROOT) != newPassword,
            hasSpecialCharacter = Regex(nonLatinChars).containsMatchIn(newPassword),
            hasDigit = Regex("\\d").containsMatchIn(newPassword),
            isDifferentFromUserName = newPassword.isNotEmpty() && newPassword != login,
            isTooLong = newPassword.length > 100,
        )
    }

    fun handleUiEvent(uiEvent: PasswordChangeUiEvent) {
        when (uiEvent) {
            is PasswordChangeUiEvent.CurrentPasswordChanged -> {
                _state.value = _state.value.copy(currentPassword = uiEvent.value)
            }

            is PasswordChangeUiEvent.NewPasswordChanged -> {
                // The match is recomputed against the stored confirmation, just as the confirm
                // branch compares against the stored new password.
                _state.value = _state.value.copy(
                    newPassword = uiEvent.value,
                    passwordsMatch = uiEvent.value == _state.value.confirmPassword,
                )
                // The rule flags update only after the user loads. If loading fails, they keep
                // their earlier values. Each emission revalidates with this event's password.
                viewModelScope.launch {
                    getUser().collectLatest { result ->
                        result.fold(
                            ifLeft = {},
                            ifRight = { user -> validatePassword(uiEvent.value, user.name) },
                        )
                    }
                }
            }

            is PasswordChangeUiEvent.ConfirmPasswordChanged -> {
                _state.value = _state.value.copy(
                    confirmPassword = uiEvent.value,
                    passwordsMatch = uiEvent.value == _state.value.newPassword,
                )
            }

            PasswordChangeUiEvent.SubmitClicked -> changeCurrentPassword()
            PasswordChangeUiEvent.Logout -> logout.execute()
            PasswordChangeUiEvent.DismissError ->
                _state.value = _state.value.copy(isCurrentPasswordInvalid = false)
            // Reset replaces the whole state, including status and loading, with a fresh default.
            PasswordChangeUiEvent.Reset -> _state.value = ReportHost()
        }
    }
    companion object {
        /**
         * A password of 8 characters passes the length rule and one of 7 fails it.
         */
        private const val MIN_PASSWORD_LENGTH = 8
    }
}
