package settings.passwordchange

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.navigation.NavHostController
import app.settings2.SettingsEvent
import app.ui.appbar.AppBar
import app.ui.button.AppButton
import app.ui.spacer.VerticalSpacer
import app.ui.textfield.AppTextField
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import br.rastreasul.rastreasul.R
import passwordchange.ActionType
import passwordchange.PasswordChangeUiEvent
import passwordchange.ReportHost

/**
 * The password-change form: current, new and repeated password, the new password's rules, and the
 * save button, which stays off until every rule holds, both new entries match and the current
 * password is given. The server's answer goes to the settings screen as its snackbar, and the
 * form closes.
 */
@Composable
fun PasswordChangeScreen(
    onBack: NavHostController,
    state: ReportHost,
    onEvent: (PasswordChangeUiEvent) -> Unit,
    onSettingsViewModelEvent: (SettingsEvent) -> Unit,
) {
    LaunchedEffect(state.status) {
        state.status?.let { status ->
            onSettingsViewModelEvent(SettingsEvent.ShowPasswordChangeStatus(status == ActionType.SUCCESS))
            onEvent(PasswordChangeUiEvent.Reset)
            onBack.popBackStack()
        }
    }

    val rules = listOf(
        R.string.password_rule_length to state.isLengthValid,
        R.string.password_rule_lowercase to state.hasLowercase,
        R.string.password_rule_uppercase to state.hasUppercase,
        R.string.password_rule_special to state.hasSpecialCharacter,
        R.string.password_rule_digit to state.hasDigit,
        R.string.password_rule_not_login to state.isDifferentFromUserName,
        R.string.password_rule_too_long to !state.isTooLong,
    )
    val canSubmit = !state.isLoading && state.currentPassword.isNotEmpty() &&
        rules.all { it.second } && state.passwordsMatch

    Scaffold(
        backgroundColor = ThemeColors.current.background,
        topBar = {
            AppBar(
                title = stringResource(R.string.change_password),
                onBackClick = {
                    onEvent(PasswordChangeUiEvent.Reset)
                    onBack.popBackStack()
                }
            )
        }
    ) { padding ->
        Column(
            Modifier.padding(padding).padding(Dimens.margin).verticalScroll(rememberScrollState())
        ) {
            AppTextField(
                value = state.currentPassword,
                onValueChange = { onEvent(PasswordChangeUiEvent.CurrentPasswordChanged(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.password_current),
                isError = state.isSetPasswordFailed,
                keyboardType = KeyboardType.Password,
            )
            if (state.isSetPasswordFailed) {
                Text(stringResource(R.string.password_wrong_current), color = ThemeColors.current.error)
            }
            VerticalSpacer(height = Dimens.spaceSmall)
            AppTextField(
                value = state.newPassword,
                onValueChange = {
                    onEvent(PasswordChangeUiEvent.DismissError)
                    onEvent(PasswordChangeUiEvent.NewPasswordChanged(it))
                },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.password_new),
                isError = state.isCurrentPasswordInvalid,
                keyboardType = KeyboardType.Password,
            )
            if (state.isCurrentPasswordInvalid) {
                Text(stringResource(R.string.password_same_as_current), color = ThemeColors.current.error)
            }
            VerticalSpacer(height = Dimens.spaceSmall)
            AppTextField(
                value = state.confirmPassword,
                onValueChange = { onEvent(PasswordChangeUiEvent.ConfirmPasswordChanged(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.password_confirm),
                isError = state.confirmPassword.isNotEmpty() && !state.passwordsMatch,
                keyboardType = KeyboardType.Password,
            )
            if (state.confirmPassword.isNotEmpty() && !state.passwordsMatch) {
                Text(stringResource(R.string.passwords_do_not_match), color = ThemeColors.current.error)
            }
            VerticalSpacer(height = Dimens.spaceMedium)
            rules.forEach { (text, holds) ->
                Text(
                    stringResource(text),
                    color = if (holds) ThemeColors.current.success else ThemeColors.current.textSecondary
                )
            }
            VerticalSpacer(height = Dimens.spaceMedium)
            AppButton(
                text = stringResource(R.string.change_password),
                enabled = canSubmit,
                onClick = { onEvent(PasswordChangeUiEvent.SubmitClicked) }
            )
        }
    }
}
