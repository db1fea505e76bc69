package utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** The display's height in pixels. */
@Composable
fun screenHeight(): Int = LocalContext.current.resources.displayMetrics.heightPixels
