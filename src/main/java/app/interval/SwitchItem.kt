/*
 * Passes its arguments unchanged to AppSwitchButton; enabled defaults to true.
 */
package app.interval

import androidx.compose.runtime.Composable
import app.ui.toggle.AppSwitchButton

/** A settings row with a switch. */
@Composable
fun SwitchItem(title: String, checked: Boolean, enabled: Boolean = true, onCheckedChange: (Boolean) -> Unit) {
    AppSwitchButton(text = title, checked = checked, enabled = enabled, onToggle = onCheckedChange)
}
