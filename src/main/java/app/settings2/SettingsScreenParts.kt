package app.settings2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.presentation.indicator.AppCircularProgressIndicator
import app.ui.theme.AppTheme
import app.ui.theme.Dimens
import app.ui.theme.Typography
import br.rastreasul.rastreasul.R

/** Under the notification rows while push notifications are not available: why they are off. */
@Composable
fun NotificationsDisabledHint() {
    Text(
        stringResource(R.string.settings_notifications_disabled_hint),
        Modifier.fillMaxWidth().padding(Dimens.margin),
        color = AppTheme.colors.textSecondary,
        style = Typography.bodySmall
    )
}

/** Stands in for the settings list while the settings load. */
@Composable
fun InterfaceCustomizationLoader(navController: NavController, handleUiEvent: (SettingsEvent) -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        AppCircularProgressIndicator()
    }
}
