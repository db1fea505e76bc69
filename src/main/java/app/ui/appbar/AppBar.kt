/*
 * Wraps Material TopAppBar in the theme's primary colours. The title is drawn by AppBarTitle, and
 * the navigation icon is a button that calls onBackClick.
 */
package app.ui.appbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import app.ui.theme.ThemeColors

/** The screens' top bar: a back (navigation) icon, the title and optional actions. */
@Composable
fun AppBar(
    title: String,
    modifier: Modifier = Modifier,
    navigationIcon: ImageVector = Icons.Filled.ArrowBack,
    elevation: Dp = AppBarDefaults.TopAppBarElevation,
    actions: @Composable RowScope.() -> Unit = {},
    onBackClick: () -> Unit,
) {
    // The onPrimary content colour also becomes the default tint of the navigation icon and the
    // actions.
    TopAppBar(
        title = { AppBarTitle(title = title) },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                // With no content description, screen readers get no label for this button.
                Icon(imageVector = navigationIcon, contentDescription = null)
            }
        },
        actions = actions,
        backgroundColor = ThemeColors.current.primary,
        contentColor = ThemeColors.current.onPrimary,
        elevation = elevation,
    )
}
