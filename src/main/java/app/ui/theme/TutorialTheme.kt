package app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Sizes of the onboarding (tutorial) screens. */
val bodyTextSize = 14.sp
val cardCornerRadius = 8.dp
val dotSpacing = 4.dp
val masterDetailBorder = 16.dp
val verticalSpacing = 16.dp

/** A text size as given, for the tutorial's labels. */
fun textSizeSp(size: TextUnit): TextUnit = size

/** Wraps a tutorial screen in the app's theme. */
@Composable
fun TutorialSection(content: @Composable () -> Unit) {
    AppTheme(content)
}
