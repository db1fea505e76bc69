/*
 * Shows a popup row of round color swatches, one for each non-blank colored icon variant of a
 * UnitIconModel, in the fixed order red, purple, blue, green, yellow, gray. ColorPicker decides
 * which swatches appear and which one carries the check mark, then builds each through
 * ColorPickerButton. A swatch click hands that variant's icon string and the model's rotatable
 * flag to the caller's onIconClick. If every variant is null or blank, the popup shows an empty
 * surface.
 */
package app.unitedit.icons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.jalberix.bravaro.domain.entities.UnitIconModel
import app.ui.theme.AppTheme
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.utils.ViewUtils.dpToPx

@Composable
fun ColorPicker(
    iconModel: UnitIconModel, onIconClick: ((String, Boolean) -> Unit)? = null
) {
    // The negative offset moves the popup 16 dp left and 52 dp up from its anchor, converted to
    // pixels because IntOffset is in pixels. The popup closes on an outside tap but not on back
    // press, and it does not take focus.
    Popup(
        offset = IntOffset(-dpToPx(16f), -dpToPx(52f)),
        properties = PopupProperties(
            focusable = false, dismissOnBackPress = false, dismissOnClickOutside = true
        )
    ) {
        Surface(
            modifier = Modifier.wrapContentSize().padding(horizontal = Dimens.padding),
            shape = RoundedCornerShape(8.dp),
            color = AppTheme.colors.surface,
            elevation = Dimens.elevation
        ) {
            Row(
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the first available color is shown as checked
                var checked = false
                // In every click lambda a null isRotatable is passed as false, and a null
                // onIconClick makes the click do nothing.
                val redIcon = iconModel.redIcon
                if (!redIcon.isNullOrBlank()) {
                    // Red comes first, so it is checked whenever present; setting checked
                    // afterwards keeps every later swatch unmarked.
                    ColorPickerButton(color = ThemeColors.current.red, checked = true, onClick = {
                        onIconClick?.invoke(redIcon, iconModel.isRotatable ?: false)
                    })
                    checked = true
                }
                val purpleIcon = iconModel.purpleIcon
                if (!purpleIcon.isNullOrBlank()) {
                    // Each later swatch is marked only if no earlier one was shown. With red blank
                    // and purple and green present, purple gets !false = true and green gets !true
                    // = false. The mark depends only on which icons are non-blank, not on which
                    // swatch was clicked.
                    ColorPickerButton(color = ThemeColors.current.purple, checked = !checked, onClick = {
                        onIconClick?.invoke(purpleIcon, iconModel.isRotatable ?: false)
                    })
                    checked = true
                }
                val blueIcon = iconModel.blueIcon
                if (!blueIcon.isNullOrBlank()) {
                    ColorPickerButton(color = ThemeColors.current.blue, checked = !checked, onClick = {
                        onIconClick?.invoke(blueIcon, iconModel.isRotatable ?: false)
                    })
                    checked = true
                }
                val greenIcon = iconModel.greenIcon
                if (!greenIcon.isNullOrBlank()) {
                    ColorPickerButton(color = ThemeColors.current.green, checked = !checked, onClick = {
                        onIconClick?.invoke(greenIcon, iconModel.isRotatable ?: false)
                    })
                    checked = true
                }
                val yellowIcon = iconModel.yellowIcon
                if (!yellowIcon.isNullOrBlank()) {
                    ColorPickerButton(color = ThemeColors.current.yellow, checked = !checked, onClick = {
                        onIconClick?.invoke(yellowIcon, iconModel.isRotatable ?: false)
                    })
                    checked = true
                }
                val grayIcon = iconModel.grayIcon
                if (!grayIcon.isNullOrBlank()) {
                    // Gray is last in the order, so checked is not updated after it.
                    ColorPickerButton(color = ThemeColors.current.gray, checked = !checked, onClick = {
                        onIconClick?.invoke(grayIcon, iconModel.isRotatable ?: false)
                    })
                }
            }
        }
    }
}

@Composable
fun ColorPickerButton(
    color: Color, checked: Boolean = false, onClick: () -> Unit
) {
    // The 48 dp box is inset by Dimens.buttonPadding, so the visible circle is smaller than 48 dp.
    // Zero content padding leaves the whole circle for the check icon instead of the button's
    // default padding.
    Button(
        onClick = { onClick() },
        shape = CircleShape,
        contentPadding = PaddingValues(0.dp),
        modifier = Modifier.width(48.dp).height(48.dp).padding(Dimens.buttonPadding),
        colors = ButtonDefaults.buttonColors(backgroundColor = color),
    ) {
        // Unchecked swatches have no content, so they show only their background color.
        if (checked) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Checked",
                tint = AppTheme.colors.surface,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
