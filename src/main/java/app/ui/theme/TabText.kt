package app.ui.theme

import androidx.compose.ui.unit.sp

/** Text size of the titles of tab rows. */
val tabTextSize = 14.sp
