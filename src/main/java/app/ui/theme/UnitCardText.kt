package app.ui.theme

import androidx.compose.ui.unit.sp

/** The text size of a unit card's title. */
val titleSize = 16.sp

/** The background of the chosen icon in the unit icon library. */
val SelectedIconBackground = androidx.compose.ui.graphics.Color(0xFFE3F2FD)
