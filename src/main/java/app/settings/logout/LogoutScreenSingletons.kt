package app.settings.logout

import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import app.login.accounts.LoginUiState
import app.theme.AppColors
import o0.f1_2

/**
 * Holding these lambdas in one object means every caller reuses the same instances.
 */
internal object LogoutScreenSingletons {
    val logoutIconSlot: @Composable (() -> Unit) =
        {
            f1_2.b(
                imageVector = q0.a_2.a(Icons.Default),
                contentDescription = "",
                tint = AppColors.iconColor(),
            )
        }
    /**
     * Each composition gets its own navigation controller and default login state, and every
     * callback does nothing.
     */
    val logoutButtonSlot: @Composable (() -> Unit) =
        { LogoutScreen(
                rememberNavController(),
                LoginUiState(),
                {}, {}, {}, {}, {}, {}
            ) }
}
