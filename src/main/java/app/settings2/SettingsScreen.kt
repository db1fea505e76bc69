/*
 * Builds the settings screen as one lazy list, assembled from LazyListScope extension builders
 * that each add the rows of one section from the current SettingsUiState. SettingsScreen owns
 * three boolean MutableStates. The section rows set them to true on tap, and the dialog handlers
 * composed after the list read them to decide whether to show and reset them on dismiss. User
 * choices flow back only as SettingsEvent values through handleUiEvent. The screen sends
 * RefreshEvent once when it enters composition and DisposeEvent when it leaves. A remembered
 * color, set from the password-change result, tints the snackbar that reports that result.
 */
package app.settings2

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.dialogs.ChangeAutoLockHandler
import app.dialogs.ChangeNightModeHandler
import app.dialogs.ChangeRingtoneHandler
import app.dialogs.SettingsHelpActions
import app.presentation.indicator.AppCircularProgressIndicator
import app.ringtone.AndroidSound
import app.ui.button.AppSelectionButton
import app.ui.divider.AppDivider
import app.ui.divider.SectionHeader
import app.ui.spacer.HorizontalSpacer
import app.ui.spacer.VerticalSpacer
import app.ui.theme.AppColors
import app.ui.theme.AppTheme
import app.ui.theme.Typography as AppTypography
import app.ui.theme.Dimens
import app.ui.toggle.AppSwitchButton
import kotlinx.coroutines.launch
import br.rastreasul.rastreasul.R

/**
 * Account card: a circular avatar, the name with a drop-down arrow, and a hint line below. The
 * whole card is one click target.
 */
@Composable
private fun AccountButton(text: String, onClick: () -> Unit) {
    // Padding comes before background and clickable, so the outer margin is neither painted nor
    // tappable. There is no bottom padding, so the next item sits directly under the card.
    Box(
        Modifier.fillMaxWidth()
            .padding(PaddingValues(start = Dimens.margin, top = Dimens.margin, end = Dimens.margin))
            .background(AppTheme.colors.surface, RoundedCornerShape(4.dp))
            .clickable { onClick() }
    ) {
        Row(
            Modifier.padding(PaddingValues(Dimens.margin, 12.dp, Dimens.margin, 12.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 48dp circle with a 1dp outline; the 32dp account image is centred inside it.
            Box(
                Modifier.size(48.dp)
                    .background(AppTheme.colors.background, CircleShape)
                    .border(1.dp, AppTheme.colors.outline, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_account),
                    contentDescription = "",
                    modifier = Modifier.size(32.dp)
                )
            }
            HorizontalSpacer(width = Dimens.spaceSmall)
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text,
                        color = AppTheme.colors.textPrimary,
                        fontSize = Dimens.textSizeMedium,
                        fontWeight = FontWeight.Bold
                    )
                    HorizontalSpacer(width = Dimens.spaceSmall)
                    Icon(
                        Icons.Filled.ArrowDropDown,
                        contentDescription = "",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                }
                Text(
                    stringResource(R.string.tap_to_change_account),
                    color = AppTheme.colors.textSecondary,
                    style = AppTypography.bodySmall
                )
            }
        }
    }
}

/**
 * Adds exactly one list item. A null userName becomes an empty string, so the card still shows,
 * with a blank title.
 */
internal fun LazyListScope.accountButton(
    navController: NavController,
    uiState: SettingsUiState,
    handleUiEvent: (SettingsEvent) -> Unit
) {
    item {
        // onClick expects () -> Unit, so whatever LogoutAction returns is passed straight through
        // as the tap handler.
        AccountButton(uiState.userName.orEmpty(), onClick = LogoutAction(navController, handleUiEvent))
    }
}

/**
 * When showAccountExpiration is false, no item is added at all, so the list has no gap or spacer
 * for it.
 */
internal fun LazyListScope.accountExpirationAlert(context: Context, uiState: SettingsUiState) {
    if (uiState.showAccountExpiration) {
        item {
            VerticalSpacer(height = Dimens.spaceSmall)
            // The Box has no contentAlignment, so the 10dp status dot and the text both start at
            // the top-left corner. The dot ends up inside the text's margin padding instead of
            // beside it.
            Box(
                Modifier.fillMaxWidth()
                    .padding(PaddingValues(start = Dimens.margin, end = Dimens.margin))
                    .background(AppTheme.colors.warningSurface, RoundedCornerShape(4.dp))
                    .border(1.dp, AppTheme.colors.outline, RoundedCornerShape(4.dp))
            ) {
                // Status dot
                Box(
                    Modifier.size(10.dp)
                        .background(AppTheme.colors.status.warning, CircleShape)
                        .border(1.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center
                ) {}
                // Exactly 0 days picks the fixed "expires" text with no count. Any other value,
                // negatives included, takes the plural branch. For example, 3 days gives
                // getQuantityString(daysLeft, 3, 3), and that phrase is formatted into
                // settings_account_expires_in_n_days.
                val expires = if (uiState.daysToExpirationAccount == 0) {
                    stringResource(R.string.settings_account_expires)
                } else {
                    context.resources.getString(
                        R.string.settings_account_expires_in_n_days,
                        context.resources.getQuantityString(
                            R.plurals.daysLeft,
                            uiState.daysToExpirationAccount,
                            uiState.daysToExpirationAccount
                        )
                    )
                }
                Text(
                    expires,
                    Modifier.fillMaxWidth().padding(Dimens.margin),
                    color = AppTheme.colors.textTertiary,
                    fontSize = Dimens.textSizeMedium
                )
            }
        }
    }
}

/**
 * The last item in the list: the version text centred, with a large spacer below so it is not
 * flush with the bottom edge.
 */
internal fun LazyListScope.appVersion(uiState: SettingsUiState) {
    item {
        VerticalSpacer(height = Dimens.spaceMedium)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            Text(
                uiState.versionStatus,
                color = AppTheme.colors.textTertiary,
                fontSize = Dimens.textSizeSmall,
                fontWeight = FontWeight.Bold
            )
        }
        VerticalSpacer(height = Dimens.spaceLarge)
    }
}

// With full = true the divider is indented by the screen margin.
private fun LazyListScope.divider(full: Boolean = false) {
    // Each call adds its own lazy item, so dividers are separate list entries between rows.
    // Sections open and close with the unindented form, and rows inside a section are separated by
    // the indented form.
    item {
        AppDivider(Modifier.padding(start = if (full) Dimens.margin else 0.dp))
    }
}

/**
 * Help section: a feedback row, then a second row that appears only when isClientApp is false,
 * framed by unindented dividers.
 */
internal fun LazyListScope.help(
    navController: NavController,
    uiState: SettingsUiState,
    handleUiEvent: (SettingsEvent) -> Unit
) {
    divider()

    item {
        AppSelectionButton(
            text = stringResource(R.string.feedback),
            showTopDivider = false,
            showBottomDivider = false,
            onClick = FaqAction(navController)
        )
    }
    // The indented separator is added inside the same check, so no separator is left without a row
    // below it.
    if (!uiState.isClientApp) {
        divider(full = true)
        item {
            AppSelectionButton(
                text = stringResource(R.string.faq_open_doc),
                showTopDivider = false,
                showBottomDivider = false,
                isExternalLink = false,
                onClick = ExitAction(handleUiEvent)
            )
        }
    }
    divider()

}

/**
 * Five navigation rows. The theme row does not open anything itself; it sets showNightMode, and
 * SettingsScreen composes the theme dialog while that flag is true.
 */
internal fun LazyListScope.interfaceCustomization(
    navController: NavController,
    uiState: SettingsUiState,
    showNightMode: MutableState<Boolean>
) {
    divider()
    item {
        AppSelectionButton(
            text = stringResource(R.string.settings_theme),
            subtitle = stringResource(uiState.darkMode.labelRes),
            showTopDivider = false,
            showBottomDivider = false,
            onClick = { showNightMode.value = true }
        )
    }

    divider(full = true)
    item {
        AppSelectionButton(
            text = stringResource(R.string.map_settings),
            showTopDivider = false,
            showBottomDivider = false,
            onClick = MapSettingsAction(navController)
        )
    }

    divider(full = true)
    item {
        AppSelectionButton(
            text = stringResource(R.string.navigation_menu_header_title),
            showTopDivider = false,
            showBottomDivider = false,
            onClick = NavigationBarSettingsAction(navController)
        )
    }

    divider(full = true)
    item {
        AppSelectionButton(
            text = stringResource(R.string.unit_view),
            showTopDivider = false,
            showBottomDivider = false,
            onClick = GraphUnitCardConfigAction(navController))
    }

    divider(full = true)
    item {
        AppSelectionButton(
            text = stringResource(R.string.info_section_settings),
            showTopDivider = false,
            showBottomDivider = false,
            onClick = UnitInfoTabSettingsAction(navController))
    }
    divider()

}

/**
 * Other section: the addresses toggle, the auto-lock row and, only when showAdsMenu is true, the
 * password-change row.
 */
internal fun LazyListScope.other(
    navController: NavController,
    uiState: SettingsUiState,
    handleUiEvent: (SettingsEvent) -> Unit,
    showAutoLock: MutableState<Boolean>
) {
    divider()
    item {
        // checked comes from uiState rather than local state, so the switch only moves once
        // handleUiEvent leads to a new uiState.
        AppSwitchButton(
            text = stringResource(R.string.settings_geofences_as_addresses),
            checked = uiState.useAddressesInsteadCoordinates,
            showTopDivider = false,
            showBottomDivider = false,
            onToggle = GeoFencesToggleHandler(handleUiEvent)
        )
    }

    divider(full = true)
    item {
        AppSelectionButton(
            text = stringResource(R.string.settings_autolock),
            subtitle = stringResource(uiState.blockScreenMode.labelRes),
            showTopDivider = false,
            showBottomDivider = false,
            onClick = { showAutoLock.value = true }
        )
    }

    if (uiState.showAdsMenu) {
        divider(full = true)
        item {
            AppSelectionButton(
                text = stringResource(R.string.change_password),
                showTopDivider = false,
                showBottomDivider = false,
                onClick = PasswordChangeAction(navController)
            )
        }
    }

    divider()

}

/**
 * Notifications section. When isPushNotificationsAvailable is false, both the push switch and the
 * sound row are disabled. A hint item is then added after the closing divider.
 */
internal fun LazyListScope.pushNotifications(
    context: Context,
    uiState: SettingsUiState,
    handleUiEvent: (SettingsEvent) -> Unit,
    showRingtone: MutableState<Boolean>
) {
    divider()
    item {
        AppSwitchButton(
            text = stringResource(R.string.settings_push_notifications),
            checked = uiState.isPushNotificationsEnabled,
            enabled = uiState.isPushNotificationsAvailable,
            showTopDivider = false,
            showBottomDivider = false,
            onToggle = PushNotificationsToggleHandler(context, handleUiEvent)
        )
    }

    divider(full = true)
    item {
        // Tapping sets showRingtone. SettingsScreen then shows the ringtone dialog with the shared
        // preview sound.
        AppSelectionButton(
            text = stringResource(R.string.sound),
            subtitle = stringResource(uiState.ringtoneId.labelRes),
            enabled = uiState.isPushNotificationsAvailable,
            showTopDivider = false,
            showBottomDivider = false,
            onClick = { showRingtone.value = true }
        )
    }

    // The history toggle and its separator are added only for non-premium users.
    if (!uiState.isPremium) {
        divider(full = true)
        item {
            AppSwitchButton(
                text = stringResource(R.string.display_notifications_in_history),
                checked = !uiState.isPremium && uiState.showNotificationEventsInHistory,
                showTopDivider = false,
                showBottomDivider = false,
                onToggle = EventsHistoryToggleHandler(handleUiEvent)
            )
        }
    }

    divider()
    // The hint comes after the closing divider, so it sits outside the bordered group of rows.
    if (!uiState.isPushNotificationsAvailable) {
        item { NotificationsDisabledHint() }
    }

}

/**
 * Takes a string resource id, not text. Each header is preceded by a large spacer that separates
 * it from the section above.
 */
internal fun LazyListScope.textDivider(text: Int) {
    item {
        VerticalSpacer(height = Dimens.spaceLarge)
        SectionHeader(stringResource(text))
    }
}

/**
 * The announcements row appears only when messages is non-empty. The badge depends on
 * unreadMessagesCount instead, so with 2 messages and 0 unread the row shows with no badge.
 */
internal fun LazyListScope.userMessages(
    navController: NavController,
    uiState: SettingsUiState
) {
    if (uiState.messages.isNotEmpty()) {
        item {
            VerticalSpacer(height = Dimens.spaceSmall)
            AppSelectionButton(
                text = stringResource(R.string.settings_info_announcements),
                showTopDivider = false,
                showBottomDivider = false,
                badge = uiState.unreadMessagesCount > 0,
                badgeCount = uiState.unreadMessagesCount,
                onClick = UserMessageAction(navController))
        }
    }
}

/**
 * Top-level settings screen. It draws the list or a loader from uiState, forwards every user
 * action as a SettingsEvent, and composes the snackbar and the three choice dialogs outside the
 * Scaffold.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    uiState: SettingsUiState,
    handleUiEvent: (SettingsEvent) -> Unit,
    onHideSettingsBadge: () -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()

    // Holds the snackbar background color rather than anything about the account button. It starts
    // as success and is changed only when a password-change result arrives.
    val accountButtonState = remember { mutableStateOf(AppColors.success) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Dialog visibility flags shared with the section builders. They use remember, not
    // rememberSaveable, so an open dialog closes after a configuration change.
    val nightMode = remember { mutableStateOf(false) }
    val ringtone = remember { mutableStateOf(false) }
    val autoLock = remember { mutableStateOf(false) }

    // One sound player per entry into composition, shared with the ringtone dialog for previews
    // and released in onDispose.
    val successSound = remember { AndroidSound(context) }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(SettingsEvent.RefreshEvent)
    }

    // Keyed on shownDialog. Null does nothing. true or false first sets the snackbar color and
    // then the message, so the snackbar is drawn with the matching color. Receiving the same value
    // twice in a row does not run the effect again.
    LaunchedEffect(uiState.shownDialog) {
        uiState.shownDialog?.let { result ->
            val resId = if (result) {
                accountButtonState.value = AppColors.success
                R.string.password_changed
            } else {
                accountButtonState.value = AppColors.error
                R.string.failed_to_change_password
            }
            // OpenMapEvent is sent for both success and failure.
            handleUiEvent(SettingsEvent.OpenMapEvent)
            // showSnackbar suspends until the snackbar is dismissed. Launching it in the
            // remembered scope keeps it from being cancelled when shownDialog changes and this
            // effect restarts.
            coroutine.launch {
                snackbarHostState.showSnackbar(context.getString(resId))
            }
        }
    }

    // Runs when showAppFeedback changes and acts only when it becomes true. It clears the badge
    // through the callback and also through HideBadge(false).
    LaunchedEffect(uiState.showAppFeedback) {
        if (uiState.showAppFeedback) {
            onHideSettingsBadge()
            handleUiEvent(SettingsEvent.HideBadge(false))
        }
    }

    // On leaving composition, the sound player is released first, then DisposeEvent is sent.
    DisposableEffect(Unit) {
        onDispose {
            successSound.release()
            handleUiEvent(SettingsEvent.DisposeEvent)
        }
    }

    // While loading, the loader replaces the whole Scaffold. The snackbar host and dialogs below
    // are outside this branch and are still composed.
    if (uiState.isLoading) {
        InterfaceCustomizationLoader(navController, handleUiEvent)
    } else {
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = { TopAppBar(title = { Text(stringResource(R.string.settings)) }) },
            backgroundColor = AppTheme.colors.background
        ) { paddingValues ->
            Column(Modifier.padding(paddingValues)) {
                // The order of these calls is the order of sections on screen; each builder adds
                // nothing, one item or several depending on uiState.
                LazyColumn {
                    accountButton(navController, uiState, handleUiEvent)
                    accountExpirationAlert(context, uiState)
                    userMessages(navController, uiState)
                    textDivider(R.string.settings_section_interface)
                    interfaceCustomization(navController, uiState, nightMode)
                    textDivider(R.string.settings_section_notifications)
                    pushNotifications(context, uiState, handleUiEvent, ringtone)
                    textDivider(R.string.settings_section_other)
                    other(navController, uiState, handleUiEvent, autoLock)
                    textDivider(R.string.settings_section_help)
                    help(navController, uiState, handleUiEvent)
                    appVersion(uiState)
                }
            }

            // The indicator is composed alongside the list, which stays composed and keeps its
            // scroll position while the indicator is shown.
            if (uiState.showProgressLoader) {
                AppCircularProgressIndicator()
            }
        }
    }

    // This host is separate from scaffoldState's own host. Its color is read from
    // accountButtonState each time it composes.
    SnackbarHost(snackbarHostState) { snackbarData ->
        Snackbar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = accountButtonState.value
        ) {
            Text(snackbarData.message)
        }
    }

    // The dialog stays composed while the flag is true. The first callback resets the flag; the
    // second only forwards the chosen value, so closing the dialog is left to the first.
    if (nightMode.value) {
        ChangeNightModeHandler(
            uiState.darkMode,
            { nightMode.value = false },
            { nightModeUiState ->
                handleUiEvent(SettingsEvent.ChangeTheme(nightModeUiState))
            }
        )
    }
    if (ringtone.value) {
        ChangeRingtoneHandler(
            uiState.ringtoneId,
            successSound,
            {
                // The preview is stopped before the dialog is hidden, so a sound started from the
                // dialog does not keep playing after it closes.
                successSound.stop()
                ringtone.value = false
            },
            { ringtoneUiState ->
                handleUiEvent(SettingsEvent.ChangeRingtone(ringtoneUiState))
            }
        )
    }
    // Same pattern as the theme dialog: the first callback closes it and the second sends
    // ChangeAutoLock.
    if (autoLock.value) {
        ChangeAutoLockHandler(
            uiState.blockScreenMode,
            { autoLock.value = false },
            { autoLockUiState ->
                handleUiEvent(SettingsEvent.ChangeAutoLock(autoLockUiState))

            }
        )
    }

    // Shown while showThanksDialog is true. onOpenSound is built from the same ringtone flag as
    // the sound row, so it leads to the same ringtone dialog state.
    if (uiState.showThanksDialog) {
        SettingsHelpActions(
            onSendFeedback = FaqAction(navController),
            onFaq = ExitAction(handleUiEvent),
            onOpenSound = ShowHelpAction(ringtone)
        )
    }

}
