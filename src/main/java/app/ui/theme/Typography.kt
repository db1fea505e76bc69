/*
 * Holds the app's text styles as shared TextStyle values; they set size and weight but no colour,
 * so callers add it.
 */
package app.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Text styles of the app's screens. */
object Typography {
    val title = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium)
    /**
     * Returns the same instance as title, so both names always match.
     */
    val titleStyle get() = title
    val titleSmall = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val sectionTitle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
    val subtitle = TextStyle(fontSize = 14.sp)
    /**
     * AppSwitchButton's label uses this style.
     */
    val body = TextStyle(fontSize = 16.sp)
    val bodyStyle get() = body
    val bodyLarge = TextStyle(fontSize = 18.sp)
    val body2 = TextStyle(fontSize = 14.sp)
    val bodySmall = TextStyle(fontSize = 12.sp)
    val labelBody = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
}
