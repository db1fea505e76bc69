/*
 * Keeps two composable slots in one object: an exit icon tinted with the app icon color, and a
 * LogoutScreen filled with placeholder arguments.
 */
package app.settings.logout

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import app.login.accounts.LoginUiState
import app.ui.theme.AppColors

internal object LogoutScreenSingletons {
    val logoutIconSlot: @Composable (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Default.ExitToApp,
                contentDescription = "",
                tint = AppColors.iconColor,
            )
        }
    /**
     * rememberNavController runs inside the lambda, so this slot must be invoked from a
     * composition; the six empty lambdas make any action LogoutScreen routes through them do
     * nothing.
     */
    val logoutButtonSlot: @Composable (() -> Unit) =
        { LogoutScreen(
                rememberNavController(),
                LoginUiState(),
                {}, {}, {}, {}, {}, {}
            ) }
}
