package components

import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import app.ui.appbar.AppBarTitle
import app.ui.theme.ThemeColors

/** A top bar with only a title: no back icon and no actions. */
@Composable
fun TopBar(title: String) {
    TopAppBar(
        title = { AppBarTitle(title = title) },
        backgroundColor = ThemeColors.current.primary,
        contentColor = ThemeColors.current.onPrimary,
    )
}
